package ObroRex;

/**
 * A select item that stands for an expression, such as a correlated subquery, read under a name.
 */
public class ViewItem extends WrappedExpression {
  /** {@code aliased}: the name is the item's alias (the name its value is read by). */
  public ViewItem(String name, boolean aliased, FilterNode expression) {
    super(expression);
    this.name = name;
    // Without aliased, the name is set but the alias is left as it was.
    if (aliased) {
      this.alias = name;
    }
  }
}
