package ObroRex;

/**
 * A failed plain HTTP request.
 */
public class RequestException extends Exception {
  public RequestException(String message) {
    super(message);
  }

  /**
   * The cause is kept so the underlying failure stays in the chain.
   */
  public RequestException(String message, Throwable cause) {
    super(message, cause);
  }
}
