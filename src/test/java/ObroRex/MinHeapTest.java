/*
 * Checks that a heap built from a count per symbol, plus one inserted node, yields nodes by rising
 * count.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The heap hands out its symbols least frequent first, inserted ones included. */
class MinHeapTest {
  @Test
  void extractsInFrequencyOrder() {
    // Counts 1, 3, 5, 7, 9 for symbols 4, 2, 0, 5, 3 and the inserted count 4 for symbol 6 give
    // 426053. Symbol 1 has count 0 and never appears.
    MinHeap heap = new MinHeap(new short[] {5, 0, 3, 9, 1, 7}, 8);
    heap.insert(new HeapNode((short) 4, 6));
    StringBuilder symbols = new StringBuilder();
    while (heap.size > 0) {
      symbols.append(heap.extractMin().symbol);
    }
    assertEquals("426053", symbols.toString());
    assertEquals(132, assertThrows(PacketException.class, () -> new MinHeap(new short[] {0, 2}, 4)).getCode());
  }
}
