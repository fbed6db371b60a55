package ObroRex;

/**
 * A response whose data ended before it was complete.
 */
public class IncompleteResponseException extends DataException {
  public IncompleteResponseException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause of this exception.
   */
  public IncompleteResponseException(String message, Throwable cause) {
    super(message, cause);
  }
}
