package ObroRex;

class BlockDecoder extends BlockCipherStream {
	// region Fields
	private int[] roundKeys = new int[120];
	private int blockSize = 16;
	private int rounds  = 10;
	// endregion
	// region Constructors
	BlockDecoder(byte[] key, byte[] iv, int mode, int padding, final int blockSize, int feedbackBits) {
		super(iv, blockSize, blockSize, mode, padding, feedbackBits);
		this.blockSize = blockSize;
		// Modes 3 and 4 keep the forward key schedule, the others the inverse one
		if (this.mode == 4 || this.mode == 3) {
			this.rounds = KeyScheduler.expandKey(key, blockSize, this.roundKeys, new int[120]);
		} else {
			this.rounds = KeyScheduler.expandKey(key, blockSize, new int[120], this.roundKeys);
		}
		this.ready = true;
		this.keyed = true;
	}
	// endregion
	// region Overrides
	@Override
	protected void decodeBlock() throws Exception {
		// Same mode split as the constructor: modes 3 and 4 run the forward transform on the
		// forward schedule.
		if (this.mode == 4 || this.mode == 3) {
			KeyScheduler.encryptBlock(this.block, this.roundKeys, this.rounds, this.blockSize);
		} else {
			KeyScheduler.decryptBlock(this.block, this.roundKeys, this.rounds, this.blockSize);
		}
	}
	// endregion
}
