/*
 * Declares the session crypto calls: a KeyMaterial set by initialize and dropped by reset,
 * encryption and digest checks under it, and derivation of new keys from a given KeyMaterial.
 */
package ObroRex;

/**
 * Session crypto: a key context, encryption, digests and key derivation.
 */
public interface CryptoService {
  void initialize(KeyMaterial material) throws CryptoException;

  void reset();

  KeyMaterial getContext();

  void setMode(int mode);

  byte[] encrypt(byte[] content) throws CryptoException;

  boolean verify(byte[] content, byte[] digest) throws CryptoException;

  byte[] process(byte[] input, boolean encrypting, byte[] iv) throws CryptoException;

  boolean verifyWithMode(byte[] input, byte[] signature, boolean isProcessed, byte[] iv) throws CryptoException;

  byte[] wrapKey(KeyMaterial material, int direction, byte[] a, byte[] b, byte[] c) throws CryptoException;

  byte[] wrapKeyWithLabel(KeyMaterial material, String label, byte[] t1, byte[] t2, byte[] t3, byte[] t4, byte[] t5)
      throws CryptoException;
}
