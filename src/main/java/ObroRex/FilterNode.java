package ObroRex;

/**
 * Base of every SQL syntax node: conditions, values and select items. Its text is the SQL it
 * stands for.
 */
public abstract class FilterNode implements Expression, QueryItem, Cloneable {
  /** Writes the node as SQL. */
  abstract void format(ExpressionFormatter f, StringBuilder sb);

  @Override
  public Object clone() {
    try {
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
