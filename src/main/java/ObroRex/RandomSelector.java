package ObroRex;

/**
 * Derives a value between 1 and 99 from the last byte of a filled 100-byte
 * buffer
 */
class RandomSelector extends PgpPacket {

	/** Creates a new instance */
	public RandomSelector() {
		this.setType(21);
	}

	public void generate() {
		HashBuffer buffer = new HashBuffer();
		PacketUtil.fill(buffer, 100);
		// n is the last byte modulo 100, from 0 to 99. A 0 is replaced with 3, so the result is
		// always between 1 and 99.
		int n = (buffer.getByte(99) & 0xff) % 100;
		if (n == 0)
			n = 3;
		this.setData(buffer.toByteArray(), n);
	}
}
