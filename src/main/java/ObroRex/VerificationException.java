package ObroRex;

/**
 * A replayed or recorded exchange that does not match what was expected.
 */
public class VerificationException extends DataException {
  public VerificationException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, so its stack trace is kept.
   */
  public VerificationException(String message, Throwable cause) {
    super(message, cause);
  }
}
