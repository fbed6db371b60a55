package ObroRex;

/**
 * Buffers outgoing and incoming bytes: pendingWrite holds what write() queues
 * and pendingRead what writeBytes() queues.
 */
class BufferedChannel extends Channel {
	// region Fields
	private ByteArrayBuffer pendingRead = new ByteArrayBuffer();
	private ByteArrayBuffer pendingWrite = new ByteArrayBuffer();
	private int limit = 16*1024*1024;
	private int timeout = 60;
	private boolean flushing = false;
	private boolean autoFlush = true;
	private boolean ready = false;
	private ChannelHelper helper = null;
	// endregion
	// region Constructors
	public BufferedChannel(final Object key, final Object payload, final ChannelReader reader, final String hash) {
		super(key, payload, reader, hash);
		this.helper = new ChannelHelper(this, key, payload);
		this.ready = true;
	}
	// endregion
	// region Accessors
	public void setOption(final String type, final int length) {
		this.helper.setOption(type, length);
	}
	@Override
	public int getTimeout() { return this.timeout; }
	@Override
	public void setTimeout(int value) { this.timeout = value; }
	public boolean isReady() { return (this.ready || this.helper.isActive()); }
	public void setReady(boolean value) { this.ready = value; }
	public boolean hasPending() { return this.helper.hasPending(); }
	public void setAutoFlush(boolean value) { this.autoFlush = value; }
	// endregion
	// region Buffer Manipulation Methods
	private void appendPendingWrite(final byte[] item) {
		synchronized(pendingWrite) {
			pendingWrite.append(item);
		}
	}
	private void appendPendingRead(final byte[] item) {
		synchronized(pendingRead) {
			pendingRead.append(item);
			FileUtils.process(pendingRead);
		}
	}
	// endregion
	// region Methods
	protected void flushPendingWrite() {
		if (this.flushing) { return; }
		if (this.isOpen() && this.autoFlush) {
			this.flushing = true;
			byte[] item = null;
			synchronized(this.pendingWrite) {
				item = this.pendingWrite.getBytes(); 
			}
			// Defaults to dropping everything taken; a 0x87 error narrows this to the consumed
			// count.
			int w = item.length;
			try {
				if (item != null && item.length > 0) {
					this.helper.transmit(item);
				}
			}
			catch (final PacketException ex) {
				// On code 0x87 stop auto flushing and drop only the consumed bytes
				if (ex.getCode() == 0x87) {
					this.autoFlush = false;
					w = this.getConsumed();
				} else {
					throw ex;
				}
			} finally {
				this.flushing = false;
			}
			synchronized(this.pendingWrite) {
				// Clears in one step when all bytes went out, otherwise removes only the sent
				// prefix so later appends stay queued.
				if (w == this.pendingWrite.length()) {
					this.pendingWrite.clear();
				} else {
					this.pendingWrite.remove(0, w);
				}
			}
			// Receiving is turned on again only while the queued bytes stay under the 16 MiB
			// limit.
			this.notifyWriteSpace(pendingWrite.length() < this.limit);
		}
	}
	protected void flushPendingRead() {
		if (!this.canWrite()) { return; }
		int w = -1;
		byte[] item = null;
		synchronized(this.pendingRead) {
			item = this.pendingRead.getBytes();
			w = item.length;
		}
		try {
			if (item != null && item.length > 0) {
				this.sendBytes(item);
			}
		}
		catch (final PacketException ex) {
			// On code 0x87 drop only the consumed bytes
			if (ex.getCode() == 0x87) {
				w = this.getConsumed();
			} else {
				throw ex;
			}
		}
		// Removes nothing if the buffer was empty or nothing was consumed.
		if (w > 0) {
			synchronized(this.pendingRead) {
				this.pendingRead.remove(0, w);
			}
		}
		// Restarts receiving once the backlog drops below the limit, pairing with the pause in
		// writeBytes.
		if ((this.pendingRead.length() < this.limit) && this.isOpen() && !this.isReceiving()) { this.setReceiving(true); }
	}
	public void flushAll() {
		// Returns early unless ready (as the constructor leaves it) or the helper is active.
		if (!this.isReady()) { return; }
		// The larger backlog is flushed first.
		boolean writeFirst = (pendingWrite.length() > pendingRead.length());
		if (writeFirst) {
			this.flushPendingWrite();
			this.flushPendingRead();
		} else {
			this.flushPendingRead();
			this.flushPendingWrite();
		}
	}
	/**
	 * Writes a block of bytes to the channel.
	 */
	@Override
	public void write(final byte[] buffer) {
		if (this.isOpen() || this.helper.isActive()) {
			this.appendPendingWrite(buffer);
			notifyWriteSpace(pendingWrite.length() < limit);
		}
	}
	public boolean isPendingWriteEmpty() {
		return (pendingWrite.length() == 0);
	}

	public void writeBytes(final byte[] buffer, boolean wasClosed) {
		if (!this.isOpen()) { return; }
		this.appendPendingRead(buffer);
		// Pauses receiving once the backlog exceeds the 16 MiB limit; flushPendingRead resumes it.
		if ((pendingRead.length() > limit) && this.isOpen() && this.isReceiving()) {
			this.setReceiving(false);
		}
	}

	/**
	 * Close the channel explicitly.
	 */
	@Override
	public void close() {
		this.setAutoFlush(true);
		super.close();
	}

	protected void notifyWriteSpace(boolean hasSpace) {
		this.setReceiving(hasSpace);
	}

	protected void sendBytes(final byte[] buffer) {
		this.writeRaw(buffer);
	}

	/**
	 * Called when one or more bytes have been read.
	 */
	@Override
	void onBytesRead(int length) throws PacketException {
		// Process the bytes first
		super.onBytesRead(length);
		this.flushAll();
	}

	/**
	 * Called when a PacketException is raised.
	 */
	public void onError(final PacketException ex) {
		// Force the connection to close
		this.disconnect();
	}
	// endregion
}
