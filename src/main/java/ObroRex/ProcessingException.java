package ObroRex;

/**
 * Checked failure of the driver's processing; the base of the checked exception family.
 */
public class ProcessingException extends Exception {
  public ProcessingException(String message) {
    super(message);
  }

  public ProcessingException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProcessingException(Throwable cause) {
    // A null cause gives a null message; otherwise the cause's message is reused.
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
