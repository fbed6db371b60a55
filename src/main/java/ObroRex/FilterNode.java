package ObroRex;

/**
 * Base of every SQL syntax node: conditions, values and select items. Its text is the SQL it
 * stands for.
 */
public abstract class FilterNode implements Expression, QueryItem, SqlCondition, Cloneable, ValueExpression {
  /** Writes the node as SQL. */
  abstract void format(ExpressionFormatter f, StringBuilder sb);

  /** The expression the node stands for: itself. */
  public FilterNode getExpression() {
    return this;
  }

  @Override
  public boolean isParameter() {
    return false;
  }

  @Override
  public String getParameterName() {
    return null;
  }

  @Override
  public Object clone() {
    try {
      // FilterNode is Cloneable, so super.clone cannot throw here; the catch exists only for the
      // checked exception.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return ExpressionFormatter.getInstance().format(this);
  }
}
