package ObroRex;

/**
 * Builds and inspects the driver's DataExceptions. ErrorFactory, ErrorBuilder, ErrorFormatter,
 * UserErrors, ExceptionFactory, SqlErrors and ConnectionErrors are other names of it.
 */
public class ErrorReport {
  /**
   * Protected so that the other-name subclasses can exist; every member is static.
   */
  protected ErrorReport() {
  }

  /** A message builder with the text (its {0}, {1} ... filled). */
  public static LocalizedMessage.MessageBuilder create(String format, Object... args) {
    // Placeholders take the args in order: "row {0}" with 5 gives "row 5".
    return new LocalizedMessage.MessageBuilder().withText(null, format, args);
  }

  public static LocalizedMessage.MessageBuilder format(String format, Object... args) {
    return create(format, args);
  }

  public static LocalizedMessage.MessageBuilder message(String text) {
    return new LocalizedMessage.MessageBuilder().withText(null, text);
  }

  /** The error of the message: its text, code and area. */
  public static DataException create(LocalizedMessage message) {
    return new DataException(new ErrorDetail(message.getCode(), message.getText())).setCategory(message.getCategory());
  }

  public static DataException fromMessage(LocalizedMessage message) {
    return create(message);
  }

  /** The error of a message whose flags are its code. */
  public static DataException fromFlaggedMessage(LocalizedMessage message) {
    // The flags become the numeric code, so containsErrorCode matches the flags' value.
    return new DataException(new ErrorDetail(message.getFlags(), message.getText())).setCategory(message.getCategory());
  }

  public static DataException create(String message) {
    return new DataException(message);
  }

  public static DataException create(ErrorCategory category, String message) {
    return new DataException(message).setCategory(category);
  }

  public static DataException create(ErrorCategory category, String format, Object[] args) {
    return create(category, StringUtil.format(format, args));
  }

  public static DataException format(ErrorCategory category, String format, Object[] args) {
    return create(category, format, args);
  }

  /** The failure as an error of the area, keeping its message. */
  public static DataException create(Exception cause, ErrorCategory category) {
    // A DataException cause is not copied: setCategory is called on that same object.
    return wrap(cause).setCategory(category);
  }

  /** A replay report's error, caused by the failure. */
  public static DataException create(Exception cause, ReportMessage message) {
    // Only the report's text is kept; the failure becomes the cause.
    return new DataException(message.getText(), cause);
  }

  /** A failed operation (a procedure or request that reported failure). */
  public static DataException operationFailed(String message) {
    return new DataException(message);
  }

  public static DataException notFound(LocalizedMessage message) {
    return create(message).setNotFound(true);
  }

  /** The failure as a DataException: itself when it is one. */
  public static DataException wrap(Throwable e) {
    // A DataException is never wrapped a second time.
    return e instanceof DataException ? (DataException) e : new DataException(e);
  }

  public static DataException wrap(Throwable cause, String message) {
    // This always makes a new exception, even when the cause is already a DataException.
    return new DataException(message, cause);
  }

  public static DataException wrap(LocalizedMessage message) {
    return create(message);
  }

  public static DataException rethrow(Exception e) {
    return wrap(e);
  }

  /** The error with another text; its code, area and flags stay. */
  public static DataException withMessage(Exception e, LocalizedMessage message) {
    // An exception that is not a DataException gets only the new text.
    if (!(e instanceof DataException)) {
      return wrap(e, message.getText());
    }
    DataException d = (DataException) e;
    // The original becomes the cause. The code, the category, every flag and the retry delay are
    // copied, so retry checks see the same error.
    DataException r = new DataException(new ErrorDetail(d.getCode(), message.getText()), e);
    r.setCategory(d.getCategory()).setFatal(d.isFatal()).setRetryable(d.isRetryable()).setTransient(d.isTransient())
        .setNotFound(d.isNotFound());
    r.setRetryDelay(d.getRetryDelay());
    return r;
  }

  public static DataException toException(ErrorDetail detail) {
    DataException e = new DataException(detail);
    // An ErrorMessage's category carries over; a plain ErrorDetail leaves the category unset here.
    return detail instanceof ErrorMessage ? e.setCategory(((ErrorMessage) detail).getCategory()) : e;
  }

  public static DataException toException(Exception e) {
    return wrap(e);
  }

  public static boolean isRetryable(Exception e) {
    // Anything that is not a DataException counts as not retryable.
    return e instanceof DataException && ((DataException) e).isRetryable();
  }

  public static boolean isTransient(Exception e) {
    return e instanceof DataException && ((DataException) e).isTransient();
  }

  /** Whether the work may go on after the error: it is not fatal. */
  public static boolean isRecoverable(Exception e) {
    // An exception that is not a DataException is never recoverable, even though it carries no
    // fatal flag.
    return e instanceof DataException && !((DataException) e).isFatal();
  }

  public static ErrorDetail getDetail(DataException e) {
    return e.getDetail();
  }

  public static int getRetryDelay(DataException e) {
    return e.getRetryDelay();
  }

  public static void setRetryDelay(DataException e, int milliseconds) {
    // The delay is in milliseconds. DriverErrorDetails reports it as the RetryDelay property of
    // retryable errors.
    e.setRetryDelay(milliseconds);
  }
}
