package ObroRex;

/**
 * A SELECT statement, under the name the query builders use.
 */
public class SelectQuery extends SelectStatement {
  public SelectQuery(SqlStatement parent) {
    super(parent);
  }

  /** The WHERE of a builder's condition (every condition it builds is a predicate). */
  public void setWhere(Condition where) {
    // Throws ClassCastException if the condition is not a FilterExpression.
    setWhere((FilterExpression) where);
  }
}
