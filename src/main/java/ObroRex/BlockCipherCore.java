/*
 * Transforms one 8-byte block in place with three key schedules. The block is unpacked into two
 * little-endian ints, passed through BlockTransform three times, and packed back into the same
 * array. Encryption applies forward, inverse, forward with key1, key2, key3, and decryption undoes
 * those steps in reverse order.
 */
package ObroRex;

public class BlockCipherCore extends TripleDesSpec
{
	
	//
	// transforms an 8-byte block in place, read and written as two little-endian ints
	//
	
	static void encryptBlock(byte[] in, int[] key1, int[] key2, int[] key3)
	{
		
		// 128 / 64 gives two ints, so only the first 8 bytes of the array are read and rewritten,
		// and a shorter array throws.
		int[] state = new int[128 / 64];
		// The masks drop the sign extension from byte promotion, so bytes 01 02 03 04 become
		// 0x04030201.
		for (int pos = 0, i = 0; i < state.length; i++)
			state[i] = in[pos++] & 0xff | in[pos++] << 8 & 0xff00 | in[pos++] << 16 & 0xff0000 | in[pos++] << 24 & ~0xffffff;

		BlockTransform.forward(state, key1);

		BlockTransform.inverse(state, key2);

		BlockTransform.forward(state, key3);

		// write out
		for (int pos = 0, i = 0; i < state.length; i++)
		{
			in[pos++] = (byte) state[i];
			in[pos++] = (byte) (state[i] >>> 8);
			in[pos++] = (byte) (state[i] >>> 16);
			in[pos++] = (byte) (state[i] >>> 24);
			
		}
	}

	static void decryptBlock(byte[] in, int[] key1, int[] key2, int[] key3)
	{
		
		int[] state = new int[128 / 64];
		for (int pos = 0, i = 0; i < state.length; i++)
			state[i] = in[pos++] & 0xff | in[pos++] << 8 & 0xff00 | in[pos++] << 16 & 0xff0000 | in[pos++] << 24 & ~0xffffff;

		BlockTransform.inverse(state, key3);

		BlockTransform.forward(state, key2);

		BlockTransform.inverse(state, key1);

		// write out
		for (int pos = 0, i = 0; i < state.length; i++)
		{
			in[pos++] = (byte) state[i];
			in[pos++] = (byte) (state[i] >>> 8);
			in[pos++] = (byte) (state[i] >>> 16);
			in[pos++] = (byte) (state[i] >>> 24);
		}
		
	}

}
