package ObroRex;

/**
 * A condition relating a join key to another column: the operator and that column.
 */
interface JoinPredicate {
  Operator getOperator();

  /**
   * The column the join key is compared with under getOperator.
   */
  JoinKey getTarget();
}
