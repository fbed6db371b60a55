/*
 * Runs each block through KeyScheduler with round keys expanded once in the constructor, which
 * also marks the key and cipher as ready.
 */
package ObroRex;

/**
 * Cipher stream whose round keys are expanded by KeyScheduler
 */
class RijndaelCipherStream extends AbstractCipher {

	private int[] roundKeys = new int[120];
	private int blockSize = 16;
	private int rounds = 10;

	RijndaelCipherStream(byte[] key, byte[] iv, int mode, int padding,
			int blockSize, int feedbackBits) {
		super(iv, blockSize, blockSize, mode, padding, feedbackBits);
		this.blockSize = blockSize;
		int[] decryptionKeys = new int[120];
		// The round count comes from the key expansion.
		rounds = KeyScheduler.expandKey(key, blockSize, roundKeys, decryptionKeys);
		this.keyInitialized = true;
		this.cipherReady = true;
	}

	@Override
	protected void transform() throws Exception {
		KeyScheduler.transformBlock(this.block, this.roundKeys, this.rounds, this.blockSize);
	}

}
