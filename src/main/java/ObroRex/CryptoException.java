package ObroRex;

/**
 * Failure of an encryption or digest step.
 */
public class CryptoException extends PacketException {
  /**
   * Carries no code of its own; PacketException's one-argument constructor decides.
   */
  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(int code, String message) {
    super(code, message);
  }
}
