package ObroRex;

/**
 * Builds the driver's DataExceptions from error records and messages.
 */
public class ErrorReport {
  /** The exception of an error record. */
  public static DataException toException(ErrorDetail detail) {
    return new DataException(detail);
  }

  /** The exception of a message, in its area. */
  public static DataException toException(ErrorMessage message) {
    return create(message.getCategory(), message.getText());
  }

  public static DataException create(ErrorCategory category, String message) {
    return new DataException(message).setCategory(category);
  }
}
