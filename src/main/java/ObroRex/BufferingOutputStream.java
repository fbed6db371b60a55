/*
 * Collects written bytes in a 64 KiB buffer and, whenever the buffer fills or flush is called,
 * passes the filled part to a ChunkWriter and flushes that writer. The writer calls back into this
 * object as its ByteSink, and writeRaw copies those bytes straight to the wrapped stream.
 */
package ObroRex;

import java.io.IOException;
import java.io.OutputStream;

class BufferingOutputStream extends OutputStream implements ByteSink
{
  public BufferingOutputStream(OutputStream out, int chunkSize)
  {
    this.out = out;
    this.writer = new ChunkWriter(this, new Object());
    this.writer.setChunkSize(chunkSize);
  }

  @Override
  public void write(int data) throws IOException
  {
    if(count >= buffer.length)
    {
      flushBuffer();
    }
    buffer[count++] = (byte)data;
  }

  @Override
  public void write(byte data[]) throws IOException
  {
    write(data, 0, data.length);
  }

  @Override
  public void write(byte data[], int offset, int length) throws IOException
  {
    int writeCount = 0;
    int actual = 0;

    // Copies in pieces no larger than the free space and flushes when the buffer is full; for
    // example, with 65000 bytes buffered, a 1000-byte write copies 536 bytes, flushes, then copies
    // 464.
    while(writeCount < length)
    {
      //--- check for space in the buffer
      if(count >= buffer.length)
      {
        flushBuffer();
      }
      // check how much to write
      actual = Math.min(buffer.length - count, length - writeCount);
      // write to buffer
      System.arraycopy(data, offset, buffer, count, actual);
      count += actual;
      offset += actual;
      writeCount += actual;
    }
  }

  private void flushBuffer() throws IOException
  {
    // Only the first count bytes are sliced, so stale bytes past count are never sent; count is
    // reset only after the writer flush returns.
    this.writer.write(ByteUtil.slice(buffer, 0, count));
    this.writer.flush();
    count = 0;
  }

  @Override
  public void flush() throws IOException
  {
    flushBuffer();
    out.flush();
  }

  @Override
  public void close() throws IOException
  {
    // Flush failures are swallowed so the wrapped stream is still closed.
    try
    {
      flush();
    }
    catch(Exception error)
    {
      // ignore
    }
    out.close();
  }

  @Override
  public void onHeader(byte[] header)
  {
    // noop
  }

  @Override
  public void writeRaw(byte[] data)
  {
    // Errors from the wrapped stream are dropped here because this method declares no checked
    // exception.
    try
    {
      out.write(data, 0, data.length);
    }
    catch(Exception error)
    {
      // ignore
    }
  }

  @Override
  public void onStatus(int status, String reason)
  {
    // noop
  }

  //--- private/protected instance members
  private OutputStream out = null;
  private byte[] buffer = new byte[0x10000];
  private ChunkWriter writer = null;
  private int count = 0;
}
