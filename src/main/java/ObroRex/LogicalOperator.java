package ObroRex;

/**
 * AND or OR.
 */
public enum LogicalOperator {
  /**
   * Any operator other than And is formatted as OR.
   */
  And, Or
}
