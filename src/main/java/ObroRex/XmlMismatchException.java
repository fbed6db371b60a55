package ObroRex;

/**
 * A recorded document that differs from the one produced.
 */
public class XmlMismatchException extends Exception {
  public XmlMismatchException(String message) {
    super(message);
  }

  public XmlMismatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
