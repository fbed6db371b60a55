package ObroRex;

import java.util.Map;
import java.util.TreeMap;

/**
 * Receives a stream's data by offset (RFC 9000 §2.2) and hands it on in order: data ahead of the
 * expected offset waits until the gap before it is filled.
 */
public class ReceiveBuffer {
  private final TreeMap<Long, byte[]> waiting = new TreeMap<Long, byte[]>();
  private final ByteArrayBuffer ready = new ByteArrayBuffer();
  private long expected;

  /** -1 when the data holds nothing new, 1 when it waits for earlier data, 0 when it continues the data in order. */
  public int add(long offset, byte[] data) {
    // Data past the expected offset waits. A second chunk at the same offset replaces the first.
    if (offset > expected) {
      waiting.put(offset, data);
      return 1;
    }
    // For example, with 100 expected, 10 bytes at 90 give -1, and 20 bytes at 90 add their last
    // 10. Empty data at or before the expected offset gives 0.
    if (data.length > 0 && offset + data.length <= expected) {
      return -1;
    }
    append(offset, data);
    // Hands on every waiting chunk the in-order data now reaches, which may close several gaps at
    // once.
    for (Map.Entry<Long, byte[]> e; (e = waiting.firstEntry()) != null && e.getKey() <= expected; ) {
      waiting.remove(e.getKey());
      append(e.getKey(), e.getValue());
    }
    return 0;
  }

  private void append(long offset, byte[] data) {
    // The bytes already handed on; at 100 expected, a chunk at 90 skips 10.
    int skip = (int) (expected - offset);
    if (skip < data.length) {
      ready.append(data, skip, data.length - skip);
      expected = offset + data.length;
    }
  }

  public long getExpectedOffset() {
    return expected;
  }

  /** Takes the data received in order since the last call. */
  public byte[] getData() {
    return ready.take(ready.length());
  }

  /**
   * The expected offset is kept, so data already handed on is not taken again.
   */
  public void clear() {
    waiting.clear();
    ready.clear();
  }
}
