package ObroRex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes HTTP/1.1 chunked transfer coding (RFC 9112 §7.1) to a sink: flush sends what was written
 * as chunks of at most the chunk size, each as size in hex, CRLF, data, CRLF.
 */
public class ChunkWriter {
  private final ByteSink sink;
  private final Object lock;
  private final ByteArrayBuffer pending = new ByteArrayBuffer();
  private int chunkSize = 8192;

  public ChunkWriter(ByteSink sink, Object lock) {
    this.sink = sink;
    this.lock = lock;
  }

  public void setChunkSize(int chunkSize) {
    // Must be positive; with 0 the flush loop never advances.
    this.chunkSize = chunkSize;
  }

  public void write(byte[] data) {
    synchronized (lock) {
      pending.append(data);
    }
  }

  public void flush() {
    synchronized (lock) {
      // Taken and cleared under the lock, so writes during a flush go to the next one.
      byte[] data = pending.getBytes();
      pending.clear();
      // 20000 bytes with size 8192 go as chunks headed 2000, 2000 and e20. An empty buffer sends
      // nothing.
      for (int at = 0; at < data.length; at += chunkSize) {
        int n = Math.min(chunkSize, data.length - at);
        // The 12 extra bytes cover the hex size line and the two CRLFs.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream(n + 12);
        chunk.writeBytes((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        chunk.write(data, at, n);
        chunk.write('\r');
        chunk.write('\n');
        sink.writeRaw(chunk.toByteArray());
      }
    }
  }
}
