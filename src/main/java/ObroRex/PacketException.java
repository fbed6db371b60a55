package ObroRex;

/**
 * Unchecked failure of the packet, crypto and stream code, with a numeric error code.
 */
public class PacketException extends RuntimeException {
  private final int code;

  public PacketException(String message) {
    // Code 0 means no code, and getErrorText then leaves out the prefix.
    this(0, message);
  }

  public PacketException(int code, String message) {
    super(message);
    this.code = code;
  }

  public PacketException(Throwable cause) {
    // Uses the cause's message, or null when there is no cause.
    this(cause, 0, cause == null ? null : cause.getMessage());
  }

  public PacketException(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /** The message of an exception, with its code in front when it is a PacketException that has one. */
  public static String getErrorText(Throwable e) {
    if (e instanceof PacketException && ((PacketException) e).code != 0) {
      // For example, code 115 with the message "Cannot read x" gives "[115] Cannot read x".
      return "[" + ((PacketException) e).code + "] " + e.getMessage();
    }
    // Falls back to toString when the message is null, so the text returned is never null.
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }
}
