package ObroRex;

/**
 * One AEAD encryption or decryption: finish returns the processed bytes; the tag is made (sealing)
 * or checked (opening) there.
 */
public interface AeadSession {
  byte[] getTag();

  void setTag(byte[] tag);

  /**
   * When opening, set the tag before finish; when sealing, read it after finish.
   */
  byte[] finish(byte[] in, int off, int len) throws Exception;
}
