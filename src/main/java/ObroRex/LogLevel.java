package ObroRex;

/**
 * The level of a log line; its position plus one is the Verbosity from which it is written.
 */
public enum LogLevel {
  /**
   * The order is the level: ERROR is written from Verbosity 1, WARNING from 2, COMMENTS from 3.
   */
  ERROR, WARNING, COMMENTS
}
