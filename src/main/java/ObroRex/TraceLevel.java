package ObroRex;

/**
 * Trace levels, as log levels.
 */
final class TraceLevel {
  /**
   * Trace comments are logged at the COMMENTS log level.
   */
  static final LogLevel COMMENTS = LogLevel.COMMENTS;

  private TraceLevel() {
  }
}
