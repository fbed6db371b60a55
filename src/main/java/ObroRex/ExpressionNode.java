package ObroRex;

import java.util.List;

/**
 * Syntax nodes as the engine evaluates them: an argument of a function (on the current row of an
 * ExpressionState, or on a window-stage row as a ScalarValue), or the PARTITION BY list of a
 * window (a PartitionKey) or its ORDER BY list (a SortKey, PARTITION BY values first). Window rows
 * are read at the query level of the EvaluationContext the node is bound to.
 */
public class ExpressionNode implements ExpressionTypes, Argument {
  /**
   * VALUE reads only nodes[0]; PARTITION and ORDER read every node into one key.
   */
  static final int VALUE = 0;
  static final int PARTITION = 1;
  static final int ORDER = 2;

  final FilterNode[] nodes;
  final boolean[] descending;
  private final int kind;
  private EvaluationContext context;

  ExpressionNode(FilterNode[] nodes, boolean[] descending, int kind, EvaluationContext context) {
    this.nodes = nodes;
    this.descending = descending;
    this.kind = kind;
    this.context = context;
  }

  /** A value of the same query level: an argument of a call. */
  ExpressionNode derive(FilterNode node) {
    // The derived node shares this node's context, so it reads rows of the same query level, and
    // it has no sort directions.
    return new ExpressionNode(new FilterNode[] {node}, null, VALUE, context);
  }

  /** A PARTITION BY or ORDER BY list of the same query level. */
  WindowSpecNode spec(List<FilterNode> list, boolean[] descending, int kind) {
    return new WindowSpecNode(list.toArray(new FilterNode[0]), descending, kind, context);
  }

  /** The values of the nodes on a row of the node's query level. */
  private Object[] values(ArgumentContext row) throws Exception {
    Object[] v = new Object[nodes.length];
    QueryEvaluator.Frame f = new QueryEvaluator.Frame((DataRow) row, context.binder, context.outer);
    for (int i = 0; i < v.length; i++)
      v[i] = nodes[i] instanceof WildcardItem ? Long.valueOf(1) : context.evaluator.evaluate(nodes[i], f);
    return v;
  }

  /** On a window-stage row: the argument's ScalarValue, or the row's PartitionKey or SortKey. */
  @Override
  public Object evaluate(DataRow row) throws Exception {
    Object[] v = values(row);
    // VALUE keeps only v[0]. Only ORDER passes the sort directions on; a PartitionKey takes the
    // values alone.
    return kind == VALUE ? ScalarValue.of(v[0]) : kind == PARTITION ? new PartitionKey(v) : new SortKey(v, descending);
  }

  /** The argument's value on the row: the current row of an ExpressionState, or a row of the level. */
  @Override
  public Object evaluate(ArgumentContext row) throws Exception {
    // An ExpressionState evaluates on its own current row; any other context goes through a frame
    // built from the bound context.
    return row instanceof ExpressionState ? ((ExpressionState) row).evaluate(nodes[0]) : values(row)[0];
  }

  @Override
  public Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception {
    return evaluate((ArgumentContext) state);
  }

  @Override
  public ColumnType getResultType(ExpressionState state) throws Exception {
    // The type comes from nodes[0] alone.
    return ColumnType.of(state.getDialect(), state.typeOf(nodes[0]));
  }

  @Override
  public boolean isConstant() {
    // A parameter Literal does not count as constant.
    return nodes[0] instanceof Literal && !((Literal) nodes[0]).isParameter();
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }

  @Override
  public boolean isOrderBy() {
    return kind == ORDER;
  }

  @Override
  public boolean isPartitionBy() {
    return kind == PARTITION;
  }

  @Override
  public void bind(EvaluationContext context) {
    this.context = context;
  }

  /** The argument described as a column of the given type, named by its text. */
  SyntaxNode getSyntaxNode(int index, int type) {
    // The name is the formatted text of every node.
    return new SyntaxNode(toString(), type, 0);
  }

  @Override
  public String toString() {
    return ExpressionFormatter.getInstance().format(nodes);
  }
}
