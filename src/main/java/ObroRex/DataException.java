package ObroRex;

/**
 * A failure reading or writing data: an error record (code and message), the area it came from,
 * whether it is fatal, retryable, transient or a "not found", and the delay before a retry.
 */
public class DataException extends ProcessingException {
  private ErrorDetail detail;
  private ErrorCategory category = ErrorCategory.GENERAL;
  /**
   * Fatal unless cleared; retryable, transient and notFound start false.
   */
  private boolean fatal = true;
  private boolean retryable;
  private boolean transientError;
  private boolean notFound;
  private int retryDelay = -1;

  public DataException(String message) {
    // Built from a message alone, the code is 0.
    this(new ErrorDetail(0, message));
  }

  public DataException(String message, Throwable cause) {
    super(message, cause);
    this.detail = new ErrorDetail(0, message);
  }

  public DataException(Throwable cause) {
    super(cause);
    // The message is whatever the superclass derived from the cause.
    this.detail = new ErrorDetail(0, getMessage());
  }

  public DataException(ErrorDetail detail) {
    super(detail.getMessage());
    this.detail = detail;
  }

  public DataException(ErrorDetail detail, Throwable cause) {
    super(detail.getMessage(), cause);
    this.detail = detail;
  }

  public ErrorDetail getDetail() {
    return detail;
  }

  public int getCode() {
    // 0 unless the exception was built from an ErrorDetail carrying a code.
    return detail.getCode();
  }

  public ErrorCategory getCategory() {
    return category;
  }

  /**
   * The setters return this so they chain after new; setRetryDelay returns nothing and ends a
   * chain.
   */
  public DataException setCategory(ErrorCategory category) {
    this.category = category;
    return this;
  }

  public boolean isFatal() {
    return fatal;
  }

  public DataException setFatal(boolean fatal) {
    this.fatal = fatal;
    return this;
  }

  public boolean isRetryable() {
    return retryable;
  }

  public DataException setRetryable(boolean retryable) {
    this.retryable = retryable;
    return this;
  }

  public boolean isTransient() {
    return transientError;
  }

  public DataException setTransient(boolean transientError) {
    this.transientError = transientError;
    return this;
  }

  public boolean isNotFound() {
    return notFound;
  }

  public DataException setNotFound(boolean notFound) {
    this.notFound = notFound;
    return this;
  }

  /** Milliseconds to wait before the request is sent again; -1 when none was set. */
  public int getRetryDelay() {
    return retryDelay;
  }

  public void setRetryDelay(int retryDelay) {
    this.retryDelay = retryDelay;
  }
}
