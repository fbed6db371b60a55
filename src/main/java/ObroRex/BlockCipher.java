package ObroRex;

/**
 * A block cipher mode: whole blocks through update, the rest through doFinal.
 */
public interface BlockCipher {
  boolean requiresNonce();

  int getNonceSize();

  int getBlockSize();

  /**
   * Only whole blocks go through here; the remainder goes to doFinal.
   */
  int update(byte[] in, int off, int len, byte[] out, int outOff) throws Exception;

  byte[] doFinal(byte[] in, int off, int len) throws Exception;
}
