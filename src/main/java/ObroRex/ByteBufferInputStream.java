/*
 * Serves bytes from an in-memory array as an InputStream. append copies new data into the array
 * starting at the current read position, growing the array when needed. read() hands out one byte
 * at a time and compacts the array once enough has been consumed. Both bulk read overloads are
 * built on read(), so they share its compaction and end-of-data rules.
 */
package ObroRex;

import java.io.IOException;
import java.io.InputStream;

class ByteBufferInputStream extends InputStream {
	// region Fields
	int position=0;
	byte[] buffer=null;
	// endregion
	// region Constructors
	public ByteBufferInputStream(byte[] buffer) {
		this.buffer = buffer;
	}
	// endregion
	// region Methods
	public void append(byte[] buffer,int start,int length) {
		// Grows the array to exactly position + length when the incoming bytes would run past its
		// end, copying the old contents to the front of the new array first.
		if (length + position > this.buffer.length) {
			byte[] old = new byte[this.buffer.length];
			System.arraycopy(this.buffer, 0, old,0,this.buffer.length);
			this.buffer=new byte[length + position];
			System.arraycopy(old, 0, this.buffer,0,old.length);
			}
            System.arraycopy(buffer, start, this.buffer,position,length);
	}
	// endregion
	// region Overrides
	@Override
	public int read() {
		// Once more than 65536 bytes have been consumed, the consumed bytes are dropped by copying
		// the unread tail into a new array and resetting position; e.g. position 70000 in a
		// 100000-byte array leaves a 30000-byte array at position 0.
		if (position > 65536) {
			byte[] rest=new byte[buffer.length-position];
			System.arraycopy(this.buffer, position, rest,0,buffer.length-position);
			buffer=rest;
			position=0;
			}
		if(position<buffer.length) {
			return buffer[position++] & 255;
			}
		return -1;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer,int start,int length) throws IOException {
		int t;
		int byt=-1;
		for(t=0;t<length;t++) {
			byt=read();
			if (byt == -1) {
				break;
				}
			if (buffer != null) {
				buffer[start+t]=(byte)byt;
				}
			}
		// A zero-length request returns 0, while reaching the end before the first byte returns
		// -1; with a null target the bytes are still consumed and counted.
		return (t == 0 && length > 0) ? -1 : t;
	}
	// endregion
}
