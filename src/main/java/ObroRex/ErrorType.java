package ObroRex;

/**
 * Another name of the error areas of ErrorCategory.
 */
public class ErrorType {
  /**
   * This is the same object as ErrorCategory.BULK, so comparisons by identity hold.
   */
  public static final ErrorCategory BULK = ErrorCategory.BULK;
}
