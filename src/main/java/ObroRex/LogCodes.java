package ObroRex;

/**
 * The kind of a logged exception.
 */
public enum LogCodes {
  /**
   * Its name is what the log line shows as the module of the exception.
   */
  ERROR
}
