package ObroRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that reads from a ByteSource.
 */
class ByteSourceStream extends InputStream {

	private ByteSource source = null; // The ByteSource from which bytes will be
										// read

	ByteSourceStream(ByteSource source) {
		this.source = source;
	}

	/**
	 * Reads a single byte from the underlying ByteSource.
	 */
	@Override
	public int read() throws IOException {
		return source.readByte();
	}

	/**
	 * Reads up to the specified number of bytes from the source and copies them
	 * into the specified destination buffer.
	 * 
	 * @param dst
	 *            the byte buffer where the bytes will be saved
	 * @param dstPos
	 *            the position in the destination buffer of the first byte of
	 *            copied data
	 * @param len
	 *            the maximum number of bytes to read from this stream
	 * @return the actual number of bytes read.
	 */
	@Override
	public int read(byte[] dst, int dstPos, int len) {
		// The count returned is whatever the source gives back; this method adds no checks of its
		// own.
		return source.read(dst, dstPos, len);
	}

}
