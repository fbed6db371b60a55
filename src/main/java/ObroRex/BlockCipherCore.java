package ObroRex;

public class BlockCipherCore extends AesEngineSpec
{
	
	//
	// transforms an 8-byte block in place, read and written as two little-endian ints
	//
	
	static void encryptBlock(byte[] in, int[] forRoundKey, int[] mdsMat, int[] aesSBox)
	{
		
		// 128/64 gives two ints, so exactly the first 8 bytes of in are read and then overwritten.
		int[] state = new int[128 / 64];
		for (int pos = 0, i = 0; i < state.length; i++)
			state[i] = in[pos++] & 0xff | in[pos++] << 8 & 0xff00 | in[pos++] << 16 & 0xff0000 | in[pos++] << 24 & ~0xffffff;

		BlockTransform.forward(state, forRoundKey);

		BlockTransform.inverse(state, mdsMat);

		BlockTransform.forward(state, aesSBox);

		// write out
		for (int pos = 0, i = 0; i < state.length; i++)
		{
			in[pos++] = (byte) state[i];
			in[pos++] = (byte) (state[i] >>> 8);
			in[pos++] = (byte) (state[i] >>> 16);
			in[pos++] = (byte) (state[i] >>> 24);
			
		}
	}

	static void decryptBlock(byte[] in, int[] forRoundKey, int[] revMdsMat, int[] aesInvSBox)
	{
		
		int[] state = new int[128 / 64];
		for (int pos = 0, i = 0; i < state.length; i++)
			state[i] = in[pos++] & 0xff | in[pos++] << 8 & 0xff00 | in[pos++] << 16 & 0xff0000 | in[pos++] << 24 & ~0xffffff;

		// Applies the encrypt steps in reverse order with the inverse tables, undoing
		// encryptBlock.
		BlockTransform.inverse(state, aesInvSBox);

		BlockTransform.forward(state, revMdsMat);

		BlockTransform.inverse(state, forRoundKey);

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
