/*
 * Links a FrameHandler to a PacketSource and a Channel. Incoming packets are written to the
 * source, and available() and setComplete() are forwarded to it when it is set. Flushing happens
 * only while the channel is open, not closing and not paused, and the source is set and not
 * closed. Errors with a non-zero id are also passed to the channel while this handler is not
 * closed.
 */
package ObroRex;

class ChannelFrameHandler extends FrameHandler
{
	private PacketSource source = null;
	private Channel channel = null;
	
	public ChannelFrameHandler(Object lockIn, Object lockOut, PacketSource source, Channel channel)
	{
		super (lockIn, lockOut);
		setup(source, channel);
		// The handler starts in state 0 once the source and channel are attached.
		setState(0);
	}
	
	public void setup(PacketSource source, Channel channel)
	{
		this.source = source;
		this.channel = channel;
	}
	
	public PacketSource getSource()
	{
		return this.source;
	}
	
	protected boolean isChannelReady()
	{
		return channel != null && channel.isOpen() && !channel.isClosing();
	}
	
	@Override
	protected int available()
	{
		if (this.source != null)
			return this.source.available();
		// With no source, nothing is reported as available.
		return 0;
	}
	
	@Override
	protected void setComplete(boolean complete)
	{
		if (this.source != null && !this.source.isClosed())
		{
			// The flag is compared first so setComplete on the source runs only when the value
			// actually changes.
			if (this.source.isComplete() != complete)
				this.source.setComplete(complete);
		}
	}
	
	@Override
	protected void flush()
	{
		if (this.channel != null && this.channel.isPaused())
			return;
		if (this.source != null && !this.source.isClosed() && isChannelReady())
			super.flush();
	}
	
	@Override
	protected void onPacket(byte[] packet)
	{
		if (this.source != null && !this.source.isClosed())
			this.source.write(packet);
	}	
	
	@Override
	public void onError(int id, String message)
	{
		super.onError(id, message);
		if (id != 0 && !isClosed())
			this.channel.reportError(id, message);
	}
}
