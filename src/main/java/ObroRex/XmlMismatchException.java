package ObroRex;

/**
 * A recorded document that differs from the one produced.
 */
public class XmlMismatchException extends Exception {
  /**
   * Only the three-argument constructor sets these; the others leave them null.
   */
  public String message;
  public String expected;
  public String actual;

  /** What differs, with the expected and the actual text. */
  public XmlMismatchException(String message, String expected, String actual) {
    super(message);
    this.message = message;
    this.expected = expected;
    this.actual = actual;
  }

  public XmlMismatchException(String message) {
    super(message);
  }

  public XmlMismatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
