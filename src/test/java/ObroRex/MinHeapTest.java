package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The heap hands out its symbols least frequent first, inserted ones included. */
class MinHeapTest {
  @Test
  void extractsInFrequencyOrder() {
    MinHeap heap = new MinHeap(new short[] {5, 0, 3, 9, 1, 7}, 8);
    heap.insert(new HeapNode((short) 4, 6));
    StringBuilder symbols = new StringBuilder();
    while (heap.size > 0) {
      symbols.append(heap.extractMin().symbol);
    }
    assertEquals("426053", symbols.toString());
    assertEquals(132, assertThrows(PacketException.class, () -> new MinHeap(new short[] {0, 2}, 4)).getCode());
  }

  @Test
  void nullLeftAgainstATimeIsNoMatch() throws Exception {
    OperatorEvaluator operators = new OperatorEvaluator();
    for (Operator op : new Operator[] {Operator.EQUAL, Operator.BIGGER, Operator.BIGGER_EQUAL, Operator.SMALLER, Operator.SMALLER_EQUAL})
      assertFalse(operators.evaluate(null, new ValueBuilder(0L), op), op.toString());
  }

  @Test
  void quotedSectionEndsAtTheNextDelimiter() {
    Tokenizer tokens = new Tokenizer("\"a,b\",c", ",");
    tokens.setQuotesEnabled(true);
    List<String> parts = new ArrayList<String>();
    while (tokens.hasMoreTokens())
      parts.add(tokens.nextToken());
    assertEquals(Arrays.asList("\"a,b\"", "c"), parts);
  }

  @Test
  void escapedBackslashLeavesTheWildcard() {
    ParsedIdentifier p = ParsedIdentifier.parse("a\\\\%", null, true);
    assertEquals(2, p.kind);
    assertEquals("a\\", p.name);
  }

  @Test
  void partialResultWithErrorsStaysPartial() {
    QueryResult first = new QueryResult(CompletionState.Partial);
    Hashtable<ErrorLocation, List<Object>> errors = new Hashtable<ErrorLocation, List<Object>>();
    errors.put(ErrorLocation.Where, new ArrayList<Object>(Arrays.asList("bad")));
    first.setIndex(errors);
    MergedResult merged = new MergedResult(first, new QueryResult(CompletionState.Complete), false, false);
    assertEquals(CompletionState.Partial, merged.getState());
    assertEquals(Arrays.asList("bad"), merged.getExceptions().get(ErrorLocation.Where));
  }
}
