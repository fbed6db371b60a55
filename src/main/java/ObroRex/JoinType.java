package ObroRex;

/**
 * How a FROM item is joined to the items before it.
 */
public enum JoinType {
  /**
   * CROSS is the SQL cross join: every pairing of the rows.
   */
  INNER, LEFT, RIGHT, FULL, CROSS
}
