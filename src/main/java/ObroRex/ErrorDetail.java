package ObroRex;

/**
 * One error record: a numeric code and its message.
 */
public class ErrorDetail {
  private final int code;
  private final String message;

  public ErrorDetail(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // Only the message is given, without the code, so string concatenation shows just the text.
    return message;
  }
}
