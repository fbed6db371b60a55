package ObroRex;

/**
 * The module a log line belongs to.
 */
public enum LogCategory {
  /**
   * The constant's name() is written as the module, so LogModules has to list "bulk" or "http" to
   * select it.
   */
  BULK,
  /** HTTP requests and responses. */
  HTTP
}
