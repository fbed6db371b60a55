/*
 * Collects written bytes in a 128 KiB buffer and passes the filled part to the PacketSink when the
 * buffer is full, on flush and on close. The count field holds the number of pending bytes and is
 * reset to zero after each send.
 */
package ObroRex;

import java.io.IOException;
import java.io.OutputStream;

/*
 * Buffers written bytes and hands them to the sink in chunks.
 *
 */
class BufferedChunkOutputStream extends OutputStream
{
	private PacketSink sink = null;
	protected byte[] buffer = new byte[128 * 1024];
	protected int count;
	
	BufferedChunkOutputStream(PacketSink sink)
	{
		this.sink = sink;
	}
	
	public void write(int val) throws IOException 
	{
		// A full buffer is sent only when the next byte arrives, just before that byte is stored
		// at index 0.
		if (this.count >= 128 * 1024)
			flushBuffer();
		buffer[count++]  = (byte)(val & 0xff);
	}
	
	public void write(byte[] buf) throws IOException
	{
		write(buf, 0, buf.length);
	}
	
    public void write(byte[] buf, int off, int len) throws IOException 
    {
    	if (buf == null) 
		{
    	   throw new NullPointerException();
    	}
    	else if ((off < 0) || (off > buf.length) || (len < 0) ||
    	       ((off + len) > buf.length) || ((off + len) < 0)) 
        {
    	    throw new IndexOutOfBoundsException();
    	}
    	else if (len == 0) 
        {
    	    return;
    	}
    	// The array overload funnels every byte through write(int), so a large write is sent in
    	// several full-buffer chunks.
    	for (int i = 0 ; i < len ; i++) {
    	    write(buf[off + i]);
    	}
    }    
	
	/**
	 * Flushes stream.
	 */
	public void flush() throws IOException
	{
		flushBuffer();
	}
	
	public void close() throws IOException
	{
		flushBuffer();
	}

	/**
	 * Without a sink this throws PacketException 106 and leaves count as it was; with a sink it
	 * sends even when count is zero.
	 */
	protected void flushBuffer() throws PacketException
	{
		if (this.sink == null)
			throw new PacketException(106, PacketUtil.messageFor(106));            
		
		this.sink.send(this.buffer, this.count);
		this.count = 0;
	}
}
