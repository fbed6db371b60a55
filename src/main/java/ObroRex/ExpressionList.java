package ObroRex;

/**
 * A parenthesised list of values, as the right side of IN.
 */
public class ExpressionList extends Element {
  private FilterNode[] items;

  public ExpressionList(FilterNode[] items) {
    this.items = items;
  }

  public FilterNode[] getItems() {
    return items;
  }

  @Override
  public Object clone() {
    ExpressionList c = (ExpressionList) super.clone();
    c.items = new FilterNode[items.length];
    for (int i = 0; i < items.length; i++)
      c.items[i] = (FilterNode) items[i].clone();
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append('(');
    for (int i = 0; i < items.length; i++) {
      if (i > 0)
        sb.append(", ");
      f.append(items[i], sb);
    }
    sb.append(')');
  }
}
