package ObroRex;

/**
 * The outcome of a condition for a row.
 */
enum ConditionResult {
  /**
   * Only two outcomes exist, so a condition cannot report unknown here.
   */
  TRUE, FALSE
}
