package ObroRex;

/**
 * A parenthesised list of values, as the right side of IN; also the sort keys of an ORDER BY,
 * evaluated together into a KeyValue.
 */
public class ExpressionList extends Element implements ExpressionArgs {
  private FilterNode[] items;
  private boolean[] descending;
  private boolean orderByList;
  private EvaluationContext context;

  public ExpressionList(FilterNode[] items) {
    this.items = items;
  }

  /** Sort keys: the leading keys the rows arrive sorted by, or the keys that order within them. */
  static ExpressionList sortKeys(FilterNode[] items, boolean[] descending, boolean orderByList) {
    ExpressionList keys = new ExpressionList(items);
    keys.descending = descending;
    keys.orderByList = orderByList;
    return keys;
  }

  public FilterNode[] getItems() {
    return items;
  }

  public FilterNode[] getExpressions() {
    return items;
  }

  @Override
  public boolean isOrderByList() {
    // Both flags hold only for lists built by sortKeys; a plain IN list has no descending array,
    // so it is neither an order nor a partition list.
    return descending != null && orderByList;
  }

  @Override
  public boolean isPartitionList() {
    return descending != null && !orderByList;
  }

  @Override
  public void bind(EvaluationContext context) {
    this.context = context;
  }

  @Override
  public Object evaluate(ArgumentContext row) throws Exception {
    Object[] values = new Object[items.length];
    // A new frame is built on every call from the bound context, so bind must run before evaluate.
    QueryEvaluator.Frame f = new QueryEvaluator.Frame((DataRow) row, context.binder, context.outer);
    for (int i = 0; i < items.length; i++)
      values[i] = context.evaluator.evaluate(items[i], f);
    // For an IN list descending is null, so the KeyValue carries no sort directions.
    return new KeyValue(values, descending);
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }

  @Override
  public Object clone() {
    ExpressionList c = (ExpressionList) super.clone();
    // The items array and each node are copied, so changing the copy's nodes leaves this list's
    // nodes untouched.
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
