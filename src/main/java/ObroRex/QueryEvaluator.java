/*
 * Evaluates parsed expression and condition nodes against rows reached through a chain of Frames,
 * one per query level, so a bound column's depth and index pick its row and position. test handles
 * boolean structure and comparisons, evaluate handles every other node, and they call each other
 * for nested conditions and values. Subqueries run through QueryExecutor with a QueryRunner built
 * over this evaluator, and they get the current frame so correlated columns read enclosing rows.
 * Aggregate slots must be registered before grouped rows are evaluated, and function
 * implementations are cached per call node for the evaluator's lifetime.
 */
package ObroRex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates syntax nodes on rows: values (columns, literals, parameters, arithmetic, functions,
 * CASE, scalar subqueries) and conditions (comparisons by OperatorEvaluator, AND, OR, NOT). A
 * row is read through a {@link Frame}: the row of the node's query level and those of the
 * enclosing levels.
 */
public class QueryEvaluator {
  private static final OperatorEvaluator OPERATORS = new OperatorEvaluator();
  private static final ValueConverter CONVERTER = new ValueConverter();

  private final ExecutionPipeline engine;
  private final QueryOptions parameters;
  /**
   * Keyed by node identity, so two textually equal aggregate calls at different places keep
   * separate slots.
   */
  private final Map<FilterNode, Integer> aggregateSlots = new IdentityHashMap<FilterNode, Integer>();
  /**
   * Caches the implementation per call node by identity, so FunctionRegistry.create runs once for
   * each call site in this evaluator.
   */
  private final Map<FunctionCallExpression, ExpressionTypes> functions = new IdentityHashMap<FunctionCallExpression, ExpressionTypes>();
  /**
   * Built over this evaluator, so subqueries use the same bound parameters and function cache.
   */
  private final QueryRunner runner;

  /** A row of one query level, the binder of that level, and the frame of the enclosing level. */
  static final class Frame {
    final DataRow row;
    final QueryBinder binder;
    /**
     * Null at the outermost level; evaluate follows it once for each step of a column's depth.
     */
    final Frame outer;

    Frame(DataRow row, QueryBinder binder, Frame outer) {
      this.row = row;
      this.binder = binder;
      this.outer = outer;
    }
  }

  QueryEvaluator(ExecutionPipeline engine, QueryOptions parameters) {
    this.engine = engine;
    this.parameters = parameters;
    this.runner = new QueryRunner(engine, this);
  }

  /** Makes an aggregate call read its value from a slot of the grouped row. */
  void setAggregateSlot(FilterNode call, int slot) {
    aggregateSlots.put(call, slot);
  }

  /** Whether the condition holds for the row. */
  boolean test(FilterNode condition, Frame f) throws Exception {
    if (condition instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) condition;
      // Short-circuits: the right side is never evaluated when AND's left is false or OR's left is
      // true. Any operator other than And is treated as OR.
      if (l.getOperator() == LogicalOperator.And)
        return test(l.getLeft(), f) && test(l.getRight(), f);
      return test(l.getLeft(), f) || test(l.getRight(), f);
    }
    // A null or unconvertible result counts as not holding, because toBoolean is given false as
    // its default.
    if (condition instanceof NotCondition)
      return CONVERTER.toBoolean(new NegatedCondition(((NotCondition) condition).getOperand())
          .evaluate(new ExpressionState(this, f, engine.getContext()), null), false);
    if (condition instanceof Comparison)
      return compare((Comparison) condition, f);
    if (condition instanceof ProcessingNode)
      return test(((ProcessingNode) condition).getNode(), f);
    return CONVERTER.toBoolean(evaluate(condition, f), false);
  }

  private boolean compare(Comparison c, Frame f) throws Exception {
    Object left = evaluate(c.getLeft(), f);
    Operator op = c.getOperator();
    Element r = c.getRight();
    Object right;
    // An IN list is evaluated item by item into an Object[] that OperatorEvaluator compares
    // against.
    if ((op == Operator.IN || op == Operator.NOT_IN) && r instanceof ExpressionList) {
      FilterNode[] items = ((ExpressionList) r).getItems();
      Object[] values = new Object[items.length];
      for (int i = 0; i < items.length; i++)
        values[i] = evaluate(items[i], f);
      right = values;
    } else if ((op == Operator.IN || op == Operator.NOT_IN) && r instanceof SubQueryNode) {
      // Only the first column of each subquery row is taken as a candidate value.
      List<Object> rows = subquery((SubQueryNode) r, f, 0);
      Object[] values = new Object[rows.size()];
      for (int i = 0; i < values.length; i++)
        values[i] = ((DataRow) rows.get(i)).get(0);
      right = values;
    } else {
      right = evaluate(r, f);
    }
    // A null left value, or a pattern that is not a String, skips the fast path and goes straight
    // to OperatorEvaluator.
    if (op == Operator.LIKE && left != null && right instanceof String)
      return like(left, (String) right);
    return OPERATORS.evaluate(left, right, op);
  }

  /**
   * LIKE. A pattern whose only wildcards are % at its ends is an exact, prefix, suffix or
   * contains test (ParsedIdentifier); others go to OperatorEvaluator.
   */
  private static boolean like(Object value, String pattern) throws Exception {
    // The fast path applies only to a non-empty pattern with no _ and no escape. It compares in
    // lower case, so "ABC" matches a prefix test on "ab".
    if (pattern.indexOf('_') < 0 && pattern.indexOf('\\') < 0 && pattern.length() > 0) {
      ParsedIdentifier p = ParsedIdentifier.parse(pattern, null, true);
      String text = CONVERTER.toStringValue(value, "").toLowerCase();
      String name = p.name == null ? null : p.name.toLowerCase();
      switch (p.kind) {
      // Kind 0 matches every value.
      case 0: return true;
      case 1: return text.equals(name);
      case 2: return text.startsWith(name);
      case 3: return text.endsWith(name);
      case 4: return text.contains(name);
      // Any other kind falls through to the general LIKE below.
      default: break;
      }
    }
    return OPERATORS.evaluate(value, pattern, Operator.LIKE);
  }

  /** The value of a node for the row. */
  Object evaluate(FilterNode node, Frame f) throws Exception {
    if (node instanceof Condition)
      return test(node, f);
    // Checked before any other case, so a grouped row's precomputed aggregate is read here and
    // never reaches call, which would reject it.
    Integer slot = aggregateSlots.get(node);
    if (slot != null)
      return f.row.get(slot);
    // A bare column reference is its own expression; aliased elements go to the wrapper case
    // further down. For example, depth 1 with index 3 reads position 3 of the enclosing level's
    // row.
    if (node instanceof ColumnReference && ((Element) node).getExpression() == node) {
      ColumnReference c = (ColumnReference) node;
      Frame at = f;
      for (int d = 0; d < c.depth; d++)
        at = at.outer;
      // A negative index means the binder never resolved this reference.
      if (c.index < 0)
        throw new DataException("The column [" + c.getName() + "] is not bound.");
      return at.row.get(c.index);
    }
    if (node instanceof Literal) {
      Literal l = (Literal) node;
      if (!l.isParameter())
        return l.getLiteralValue();
      // Looked up by name or position through QueryOptions.find. The error shows a 1-based
      // position, so marker index 0 is reported as parameter 1.
      BoundParameter p = parameters == null ? null : parameters.find(l);
      if (p == null)
        throw new DataException("No value is bound to parameter "
            + (l.getParameterName() != null ? "@" + l.getParameterName() : String.valueOf(l.getParameterIndex() + 1)) + ".");
      // Stored on the literal so code that later formats the literal sees the bound value.
      l.setParameterValue(p.getValue());
      return p.getValue();
    }
    if (node instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) node;
      return arithmetic(b.getOperator(), evaluate(b.getLeft(), f), evaluate(b.getRight(), f));
    }
    if (node instanceof FunctionCallExpression)
      return call((FunctionCallExpression) node, f);
    if (node instanceof SubQueryNode) {
      // A scalar subquery's rows and column metadata are handed to ArrayElementFunction, which
      // produces the single value.
      QueryRequest request = new QueryRequest(((SubQueryNode) node).getQuery(), f, engine.getLogger());
      QueryResult result = new QueryExecutor(runner, request, false).execute(2);
      List rows = result.getRows();
      return new ArrayElementFunction(null, node.toString(), null, true, new ArgumentSpec(null), null)
          .evaluate(new MetadataResultCursor((RuntimeColumn[]) result.getProperties().get("columns"), rows));
    }
    // An element that wraps another expression, such as an aliased item, takes that expression's
    // value.
    if (node instanceof Element && ((Element) node).getExpression() != node)
      return evaluate(((Element) node).getExpression(), f);
    throw new DataException("The expression " + node + " cannot be evaluated here.");
  }

  /** The rows of a subquery for the row of frame {@code f}, through QueryExecutor and its trace. */
  private List<Object> subquery(SubQueryNode node, Frame f, int maxRows) throws Exception {
    QueryRequest request = new QueryRequest(node.getQuery(), f, engine.getLogger());
    return new QueryExecutor(runner, request, false).execute(maxRows).getRows();
  }

  private static boolean isIntegral(Object v) {
    return v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
  }

  private static Object number(Object v) throws DataException {
    if (v instanceof Number)
      return v;
    // Booleans count as 1 or 0; anything else that is not a Number is parsed from its text.
    if (v instanceof Boolean)
      return ((Boolean) v) ? 1L : 0L;
    try {
      return Literal.parseNumber(CONVERTER.toStringValue(v, ""));
    } catch (NumberFormatException e) {
      throw new DataException("The value '" + v + "' is not a number.");
    }
  }

  static Object arithmetic(String op, Object a, Object b) throws DataException {
    // A null operand makes the whole result null.
    if (a == null || b == null)
      return null;
    // Concatenation is chosen before numeric conversion, so "2" + 3 gives "23", not 5.
    if (op == "||" || (op == "+" && (a instanceof String || b instanceof String)))
      return CONVERTER.toStringValue(a, "") + CONVERTER.toStringValue(b, "");
    Object x = number(a);
    Object y = number(b);
    // Checked for every numeric type, so even 1.0 / 0.0 raises an error instead of returning
    // infinity.
    if ((op == "/" || op == "%") && ((Number) y).doubleValue() == 0)
      throw new DataException("Division by zero.");
    // Two integral operands use long arithmetic, so 7 / 2 gives 3.
    if (isIntegral(x) && isIntegral(y)) {
      long l = ((Number) x).longValue();
      long r = ((Number) y).longValue();
      switch (op) {
      case "+": return l + r;
      case "-": return l - r;
      case "*": return l * r;
      case "/": return l / r;
      default: return l % r;
      }
    }
    // A float or double on either side makes the result a double: 7 / 2.0 gives 3.5.
    if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
      double l = ((Number) x).doubleValue();
      double r = ((Number) y).doubleValue();
      switch (op) {
      case "+": return l + r;
      case "-": return l - r;
      case "*": return l * r;
      case "/": return l / r;
      default: return l % r;
      }
    }
    // Any other mix, such as a BigDecimal with an integer, goes through BigDecimal. Division is
    // rounded to DECIMAL64, so 1 / 3 gives 0.3333333333333333.
    BigDecimal l = new BigDecimal(x.toString());
    BigDecimal r = new BigDecimal(y.toString());
    switch (op) {
    case "+": return l.add(r);
    case "-": return l.subtract(r);
    case "*": return l.multiply(r);
    case "/": return l.divide(r, MathContext.DECIMAL64);
    default: return l.remainder(r);
    }
  }

  private Object call(FunctionCallExpression call, Frame f) throws Exception {
    String name = call.getName().toUpperCase();
    List<FilterNode> args = call.getArguments();
    // Aggregates reach this point only when no slot was registered for them.
    if (ExecutionPipeline.isAggregate(call))
      throw new DataException("The aggregate " + call + " is not allowed here.");
    if (name.equals("CASE")) {
      // Arguments are condition and value pairs plus an optional trailing ELSE. With [c1, v1, c2,
      // v2, e] and neither condition true, i ends at 4 and e is returned; an even count with no
      // match gives null.
      int i = 0;
      for (; i + 1 < args.size(); i += 2)
        if (test(args.get(i), f))
          return evaluate(args.get(i + 1), f);
      return i < args.size() ? evaluate(args.get(i), f) : null;
    }
    // EXISTS asks for at most one row and is true when any row comes back.
    if (name.equals("EXISTS") && args.size() == 1 && args.get(0) instanceof SubQueryNode)
      return !subquery((SubQueryNode) args.get(0), f, 1).isEmpty();
    ExpressionTypes function = functions.get(call);
    if (function == null)
      functions.put(call, function = FunctionRegistry.create(call));
    return function.readValue(new ExpressionState(this, f, engine.getContext()), null);
  }
}
