package ObroRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects writes in memory and hands the whole result to the source once on close, so the source
 * sees no partial writes.
 */
class ByteArrayWriteBackStream extends OutputStream
{
  // The source for writing back bytes once the stream is closed.
  private ByteArraySource source = null;

  // In-memory buffer for input bytes.
  private ByteArrayOutputStream buffer = null;

  /**
   * Creates a new <code>ByteArrayWriteBackStream</code> with the given
   * <code>ByteArraySource</code>.
   *  
   * @param source Used to get the initial bytes (if preload==true) and
   * set the buffered bytes (once this stream is closed).
   * @param preload Pre-loads the buffer with the initial bytes of the source.
   */
  public ByteArrayWriteBackStream(ByteArraySource source, boolean preload)
  {
    this.source = source;
    this.buffer = new ByteArrayOutputStream();

    // Initialize internal buffer.
    if(preload)
    {
      byte[] initialData = source.getBytes();
      // A null or empty source starts the buffer empty.
      if(initialData != null && initialData.length > 0)
        buffer.write(initialData, 0, initialData.length);
    }
  }

  /**
   * Writes a byte to the buffer.
   */
  public void write(int b) throws IOException
  {
    // Only the low eight bits of the int are kept, as OutputStream requires for single-byte
    // writes.
    byte[] buf = new byte[]{(byte)(b & 0xff)};
    write(buf, 0, 1);
  }

  /**
   * Writes a set of bytes to the buffer.
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
    // A null buffer marks a closed stream; writes after close fail instead of being lost.
    if(buffer == null)
      throw new IOException("The stream is closed.");
    
    buffer.write(b, off, len);
  }
  
  /**
   * Writes the buffered bytes to the source and closes this stream.
   */
  public void close() throws IOException
  {
    // Repeated close calls do nothing after the first, so the source is written back only once.
    if(buffer != null)
    {
      buffer.flush();
      // This replaces the source bytes with everything buffered, including any preloaded bytes.
      source.setBytes(buffer.toByteArray());
      
      buffer.close();
      buffer = null;
    }
  }
}
