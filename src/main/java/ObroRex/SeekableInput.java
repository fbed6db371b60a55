/*
 * Offers one read, seek and length interface over three sources: a random-access file, a byte
 * array, or an input stream. Each constructor sets exactly one source, and every method checks the
 * file, then the stream, then the array. For a stream, the position is counted by hand and seeking
 * rewinds to a mark or skips backwards. bufferStream measures the total length by skipping to the
 * end and coming back.
 */
package ObroRex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class SeekableInput {
  private RandomAccessFile file = null;
  private byte [] buffer = null;
  private int position = 0;
  private InputStream stream = null;
  private long streamPosition = 0;
  /**
   * -1 means unknown. bufferStream fills it in, and getLength uses it only when it is positive.
   */
  private long knownLength = -1L;
  
  public SeekableInput(String filename, String mode) throws IOException {
    file = new RandomAccessFile(filename, mode);
  }
  
  public SeekableInput(File file, String mode) throws IOException {
    this.file = new RandomAccessFile(file, mode);
  }
  
  public SeekableInput(byte [] inputBuffer) throws IOException {
    buffer = ByteUtils.copy(inputBuffer);
  }
  
  public SeekableInput(InputStream inputStream) throws IOException
  {
    stream = inputStream;
  }
  
  public boolean isFileBacked()
  {
    return(file != null);
  }
  
  public byte readByte() throws IOException
  {
    if (file != null)
    {
      return(file.readByte());
    }
    else if (stream != null)
    {
      final int value = stream.read();
      
      // Stream end throws like the array source; the position only advances on a real byte.
      if (value > -1)
      {
        streamPosition++;
      }
      else
      {
        throw(new IOException("End of input reached."));
      }
      
      return((byte)value);
    }
    else
    {
      if (position == buffer.length)
      {
        throw(new IOException("End of input reached."));
      }
      
      return(buffer[position++]);
    }
  }
  
  /**
   * Returns 0 to 255, or -1 at the end, for every source, whereas readByte throws at the end.
   */
  public int readUnsigned() throws IOException
  {
    if (file != null)
    {
      return(file.read());
    }
    else if (stream != null)
    {
      final int value = stream.read();
      
      if (value > -1)
      {
        streamPosition++;
      }
      
      return(value);
    }
    else
    {
      if (position >= buffer.length)
      {
        return(-1);
      }
      
      return(buffer[position++] & 0xff);
    }
  }
  
  /**
   * For the array source, -1 comes back only when already at the end; otherwise the length is
   * clamped to what remains.
   */
  public int readBytes(byte [] targetBuffer, int offset, int length) throws IOException
  {
    if (file != null)
    {
      return(file.read(targetBuffer, offset, length));
    }
    else if (stream != null)
    {
      final int result = stream.read(targetBuffer, offset, length);
      
      if (result > 0)
      {
        streamPosition += result;
      }
      
      return(result);
    }
    else
    {
      if (position >= buffer.length)
      {
        return(-1);
      }
      
      // For example, a 10-byte buffer at position 8 asked for 5 bytes copies 2 and returns 2.
      if (length > buffer.length - position)
      {
        length = buffer.length - position;
      }
      
      System.arraycopy(buffer, position, targetBuffer, offset, length);
      position += length;
      return(length);
    }
  }
  
  public int readBytes(byte [] targetBuffer) throws IOException
  {
    return(readBytes(targetBuffer, 0, targetBuffer.length));
  }
  
  public long getPosition() throws IOException
  {
    if (file != null)
    {
      return(file.getFilePointer());
    }
    else if (stream != null)
    {
      return(streamPosition);
    }
    else
    {
      return(position);
    }
  }
  
  /**
   * A stream seek rewinds to the start and then skips forward to value. A mark-supporting stream
   * is reset, which counts as the start only if its mark was set there. Otherwise a negative skip
   * must move back the full streamPosition, or the seek fails with code 130.
   */
  public void seek(long value) throws IOException
  {
    if (file != null)
    {
      file.seek(value);
    }
    else if (stream != null)
    {
      if (stream.markSupported())
      {
        stream.reset();
      }
      else if (stream.skip(-streamPosition) != -streamPosition)
      {
        throw(new PacketException(130, "The specified stream does not support seeking."));
      }
      
      // skipNBytes throws EOFException if the stream ends first, and streamPosition is then left
      // unchanged.
      stream.skipNBytes(value);
      streamPosition = value;
    }
    else
    {
      // A value equal to buffer.length is allowed and places the position at the end.
      if ((value < 0) || (value > buffer.length))
      {
        throw(new IOException("Array index out of bounds."));
      }
      
      position = ((int)value);
    }
  }
  
  public long getLength() throws IOException
  {
    if (file != null)
    {
      return(file.length());
    }
    else if (stream != null)
    {
      // Before bufferStream runs, this is bytes read plus available(), which can be lower than the
      // true length because available() may report less than remains.
      if (knownLength > 0)
      {
        return(knownLength);
      }
      else
      {
        return(streamPosition + stream.available());
      }
    }
    else
    {
      return(buffer.length);
    }
  }
  
  public void bufferStream() throws IOException
  {
    if (stream == null)
    {
      return;
    }
    
    // Counting starts at the current position, so after the loop totalSkipped is the absolute end
    // offset, as far as available() revealed it.
    long totalSkipped = streamPosition;
    
    while(stream.available() > 0)
    {
      final long bytesSkipped = stream.skip(stream.available());
      
      if (bytesSkipped <= 0)
      {
        break;
      }
      
      totalSkipped += bytesSkipped;
    }
    
    knownLength = totalSkipped;
    
    // A stream that supports marks is reset to its mark, taken as the start as in seek, and
    // skipped forward to the previous position.
    if (stream.markSupported())
    {
      stream.reset();
      stream.skipNBytes(streamPosition);
    }
    else
    {
      // Skips back by a negative distance. For example, at position 100 with 400 bytes skipped,
      // totalSkipped is 500 and the call is skip(-400).
      stream.skip(streamPosition - totalSkipped);
    }
  }
  
  public void close() throws IOException
  {
    if (file != null)
    {
      file.close();
    }
  }
}
