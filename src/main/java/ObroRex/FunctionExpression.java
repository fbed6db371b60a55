package ObroRex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A window call as the window stage runs it. Its children are its arguments and its PARTITION BY
 * and ORDER BY lists, nodes evaluated on the stage's rows; its WindowFunction folds each row's
 * argument values into the state kept in a row slot. A stage row (a PartitionRow) holds the call's
 * state at the result index, its argument values after it; a row of a frame holds only a state.
 */
public abstract class FunctionExpression implements CallContext, Expression {
  private final FunctionCallNode call;
  private final List<ExpressionNode> arguments = new ArrayList<ExpressionNode>();
  private WindowFunction function;
  private ExecutionContext context;
  private Expression partition;
  private Expression order;
  private boolean frame;
  private DataRow bound;
  private int index;
  private int resultIndex;

  /** The call; expression is an ExpressionNode of the call's query level. */
  protected FunctionExpression(FunctionCallNode call, Expression expression) {
    this.call = call;
    // expression must be an ExpressionNode; the cast fails for any other Expression.
    ExpressionNode level = (ExpressionNode) expression;
    // The argument nodes come first, in call order. For a call with no arguments, index 0 holds
    // the PARTITION BY spec, or the ORDER BY spec when there is no partition.
    for (FilterNode a : call.getArguments())
      arguments.add(level.derive(a));
    OverClause over = call.getOverClause();
    // keys starts as the PARTITION BY list and gets the ORDER BY expressions appended, so the
    // ORDER spec sorts by the partition keys and then the sort keys.
    List<FilterNode> keys = new ArrayList<FilterNode>(over.getPartitionBy());
    if (!keys.isEmpty())
      arguments.add(level.spec(keys, new boolean[keys.size()], ExpressionNode.PARTITION));
    if (!over.getOrderBy().isEmpty()) {
      boolean[] descending = new boolean[keys.size() + over.getOrderBy().size()];
      for (SortItem s : over.getOrderBy()) {
        // The slot is taken before the key is added, so it is the key's own position. With 2
        // partition keys and ORDER BY a DESC, b, descending is [false, false, true, false].
        descending[keys.size()] = s.isDescending();
        keys.add(s.getExpression());
      }
      arguments.add(level.spec(keys, descending, ExpressionNode.ORDER));
    }
  }

  public String getName() {
    return call.getName();
  }

  FunctionCallNode getCall() {
    return call;
  }

  public void replaceArgument(ExpressionNode old, ExpressionNode replacement) {
    // A replacement for an old node that is null or absent is appended; a null replacement removes
    // old; otherwise old is replaced in place.
    int at = old == null ? -1 : arguments.indexOf(old);
    if (at < 0 && replacement != null)
      arguments.add(replacement);
    else if (replacement == null)
      arguments.remove(at);
    else
      arguments.set(at, replacement);
  }

  public List<ExpressionNode> getChildren() {
    // The children and the argument list are one live list, so replaceArgument changes both.
    return arguments;
  }

  public List<ExpressionNode> getArgumentList() {
    return arguments;
  }

  public void prepare(ExecutionContext context) throws Exception {
    this.context = context;
  }

  public void setWindow(Expression partition, Expression order, boolean hasFrame) {
    this.partition = partition;
    this.order = order;
    this.frame = hasFrame;
  }

  /** Makes the call's WindowFunction and lets it check the call. */
  public void completePreparation() throws Exception {
    // Must run after prepare and setWindow, which supply the context, partition and order used
    // here. For a call with no arguments, the first child is a window spec.
    ExpressionNode first = arguments.get(0);
    function = createFunction(first, context);
    // partition and order must be ExpressionArgs or null. The distinct flag is true only for an
    // option equal to Boolean TRUE.
    function.validateArguments(getName(), first, (ExpressionArgs) partition, (ExpressionArgs) order,
        Boolean.TRUE.equals(call.getOptions().get("distinct")));
  }

  /** The aggregates and rankings WindowOperator does not make itself. */
  protected WindowFunction createFunction(ExpressionNode argument, ExecutionContext context) throws Exception {
    SyntaxNode node = argument.getSyntaxNode(-1, 0);
    // The name is upper-cased, so the match ignores case.
    switch (getName().toUpperCase()) {
    case "MIN": return new MinOperator(this, node, context);
    case "PERCENT_RANK": return new ListOperator(this, node, context);
    case "DENSE_RANK": return new RankWindowFunction(this, node, context);
    case "MAX": case "SUM": case "COUNT": case "AVG": return new AggregateOperator(this, node, context);
    default: throw new DataException("The function [" + getName() + "] is not a window function.");
    }
  }

  @Override
  public boolean isOrdered() {
    return order != null;
  }

  @Override
  public boolean hasFrame() {
    return frame;
  }

  /** The slot of a row that holds the state: the result index of a stage row, 0 of a frame row. */
  private int slotOf(DataRow row) {
    // Only a PartitionRow is a stage row; any other row is a frame row, which keeps its state at
    // slot 0.
    return row instanceof PartitionRow ? resultIndex : 0;
  }

  /** The row whose state the next value folds into. */
  protected void bindRow(DataRow row, boolean inFrame) {
    this.bound = row;
  }

  /** Folds the arguments of the row (of the row the operator stands on, for null) into the bound state. */
  protected FieldValue computeValue(DataRow row) throws Exception {
    // The slot and the state come from the bound row, not from row; row only supplies the argument
    // values. A row must be bound by bindRow after the last initializeState.
    int slot = slotOf(bound);
    WindowState state = (WindowState) function.argumentAt(bound, slot, false);
    // All argument values are set on the function, but only the first is folded.
    function.arguments = getArgumentValues(row);
    ScalarValue value = function.foldRow(state, (ScalarValue) function.arguments.get(0));
    // The folded value replaces the state in the slot, so the next fold on this row starts from
    // it.
    bound.set(slot, value);
    return value;
  }

  protected void setIndex(int index) {
    this.index = index;
  }

  protected int currentIndex() {
    return index;
  }

  /** Forgets the state bound by the last step. */
  protected void initializeState() {
    bound = null;
  }

  public int getResultIndex() {
    return resultIndex;
  }

  /** The row's state, a new one when the row has none yet. */
  @Override
  public Object evaluate(DataRow row) throws Exception {
    // A null row gives null.
    return row == null ? null : function.argumentAt(row, slotOf(row), false);
  }

  public FieldValue evaluateInFrame(DataRow row, DataRow frameRow, int index) throws Exception {
    // The index and the frame row are set before folding: the arguments come from row, and the
    // fold goes into frameRow.
    setIndex(index);
    bindRow(frameRow, true);
    return computeValue(row);
  }

  /** The values of the arguments on the row. */
  protected List<FieldValue> getArgumentValues(DataRow row) throws Exception {
    List<FieldValue> values = new ArrayList<FieldValue>();
    // Every child is evaluated in list order, including the PARTITION BY and ORDER BY specs.
    for (ExpressionNode a : arguments)
      values.add((FieldValue) a.evaluate(row));
    return values;
  }

  protected FieldValue getArgumentValue(DataRow row) throws Exception {
    return (FieldValue) evaluate(row);
  }

  /** The call and then its arguments, as a stage row holds their values. */
  public List<Expression> collectExpressions(List<Expression> list) {
    list.add(this);
    // This order fixes the layout of a stage row. With result index 5 and 2 arguments, the state
    // sits in slot 5 and the values in slots 6 and 7.
    list.addAll(arguments);
    return list;
  }

  /** NTILE deals a partition's rows into buckets, so it needs the partition's size first. */
  public boolean needsPartitionCount() {
    // Reads the function made by completePreparation.
    return function instanceof NtileWindowFunction;
  }

  /**
   * Whether the frame keeps folding into the state it gave a row until the frame moves on, so that
   * the rows of one peer group share it: so for an associative function (an aggregate); the others
   * give each row a copy of their state.
   */
  public boolean isIncremental() {
    return function.isAssociative();
  }

  public boolean isFoldable() {
    return !isWindowFunction();
  }

  public boolean isConstant() {
    return false;
  }

  public boolean isWindowFunction() {
    return false;
  }

  /**
   * Runs the window calls of a query level's select items and ORDER BY keys over its rows: each row
   * gets, after its own values, the state and argument values of each call, and at last each call's
   * value in its state's slot, which the evaluator reads for the call.
   */
  static List<DataRow> computeAll(List<DataRow> rows, List<Element> items, FilterNode[] keys, QueryEvaluator evaluator,
      QueryBinder binder, QueryEvaluator.Frame outer, ConnectionContext connection) throws Exception {
    List<FunctionCallNode> calls = new ArrayList<FunctionCallNode>();
    // Calls are collected from the select items first, then from the ORDER BY keys. This order
    // fixes each call's block, its slots, and the k used below.
    for (FilterNode n : items)
      collect(n, calls);
    for (FilterNode n : keys)
      collect(n, calls);
    // With no window call, the rows are returned unchanged.
    if (calls.isEmpty())
      return rows;
    EvaluationContext ec = new EvaluationContext(connection, evaluator, binder, outer);
    ExecutionContext context = new ExecutionContext(connection);
    ExpressionNode level = new ExpressionNode(new FilterNode[0], null, ExpressionNode.VALUE, ec);
    // Blocks start after the source row's own values; every row is taken to have the width of the
    // first row.
    int offset = rows.isEmpty() ? 0 : rows.get(0).size();
    List<WindowOperator> ops = new ArrayList<WindowOperator>();
    List<List<Expression>> blocks = new ArrayList<List<Expression>>();
    Hashtable<String, Integer> uses = new Hashtable<String, Integer>();
    for (FunctionCallNode call : calls) {
      binder.bindAll(call.getOverClause().getPartitionBy());
      for (SortItem s : call.getOverClause().getOrderBy())
        binder.bind(s.getExpression());
      WindowOperator op = new WindowOperator(call, call.getOverClause().getFrame(), level);
      op.prepare(context);
      op.setRowOffset(offset);
      ((FunctionExpression) op).resultIndex = offset;
      List<Expression> block = op.collectExpressions(new ArrayList<Expression>());
      // The next block starts after this one: at offset 3, a call with 2 arguments moves the
      // offset to 6.
      offset += block.size();
      ops.add(op);
      blocks.add(block);
      // Counts how many calls use each PARTITION BY name and ORDER BY name, to find specs that
      // calls share.
      for (String name : Arrays.asList(op.getPartitionName(), op.getOrderName()))
        uses.put(name, uses.containsKey(name) ? uses.get(name) + 1 : 1);
    }
    List<DataRow> stageRows = new ArrayList<DataRow>();
    for (DataRow r : rows) {
      // The source values are copied, so the stage row can grow without changing the source row.
      Object[] values = new Object[r.size()];
      for (int i = 0; i < values.length; i++)
        values[i] = r.get(i);
      PartitionRow row = new PartitionRow(values);
      for (List<Expression> block : blocks)
        for (Expression e : block)
          row.add(e.evaluate(row));
      stageRows.add(row);
    }
    Hashtable<String, PartitionMap> stores = new Hashtable<String, PartitionMap>();
    Hashtable<String, SortedIndex<SortKey, DataRow>> indexes = new Hashtable<String, SortedIndex<SortKey, DataRow>>();
    for (WindowOperator op : ops) {
      // Only a name used by more than one call gets a shared store or index. An empty name means
      // there is no PARTITION BY or ORDER BY, and it is never shared.
      if (!op.getPartitionName().isEmpty() && uses.get(op.getPartitionName()) > 1)
        stores.putIfAbsent(op.getPartitionName(), WindowOperator.NULL_STORE);
      if (!op.getOrderName().isEmpty() && uses.get(op.getOrderName()) > 1)
        indexes.putIfAbsent(op.getOrderName(), WindowOperator.NULL_INDEX);
    }
    for (int k = 0; k < ops.size(); k++) {
      WindowOperator op = ops.get(k);
      // Rows are added with their positions only when reuseShared answers false.
      if (!op.reuseShared(stores, indexes))
        for (int i = 0; i < stageRows.size(); i++)
          op.addRow(stageRows.get(i), i, stores, indexes);
      op.computeRows(context, Integer.MAX_VALUE, stores, indexes);
      int slot = op.getResultIndex();
      for (DataRow row : stageRows)
        row.set(slot, ((Datum) row.get(slot)).getValue());
      // calls.get(k) belongs to ops.get(k), since both lists are in collection order.
      evaluator.setAggregateSlot(calls.get(k), slot);
    }
    for (WindowOperator op : ops)
      op.clearState();
    return stageRows;
  }

  private static void collect(FilterNode node, List<FunctionCallNode> calls) {
    // Collection stops at a FunctionCallNode, so window calls nested inside it are not collected
    // on their own.
    if (node instanceof FunctionCallNode)
      calls.add((FunctionCallNode) node);
    else if (node != null)
      for (FilterNode child : QueryBinder.children(node))
        collect(child, calls);
  }
}
