package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The functions the engine evaluates, by name whatever its case, with the number of arguments
 * each takes: scalar functions, aggregates, and the window functions (which only a call with an
 * OVER clause runs, WindowOperator making them). A call of any other name is refused with its name.
 */
final class FunctionRegistry {
  /** Makes the function of a call from its arguments. */
  interface Factory {
    ExpressionTypes create(FunctionCallExpression call, String name, List<ExpressionTypes> args) throws DataException;
  }

  /**
   * Both maps ignore case, so "upper" and "UPPER" find the same entry.
   */
  private static final TreeMap<String, Factory> FUNCTIONS = new TreeMap<String, Factory>(String.CASE_INSENSITIVE_ORDER);
  private static final TreeMap<String, int[]> ARITY = new TreeMap<String, int[]>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Means there is no upper limit on the argument count.
   */
  private static final int ANY = Integer.MAX_VALUE;

  static {
    add(ExpressionFunction::new, 1, 1, "UPPER", "LOWER");
    add(ExpressionFunction::new, 2, 2, "CONTAINS", "CAST");
    add(ExpressionFunction::new, 1, ANY, "ISNULL", "COALESCE");
    add(ExpressionFunction::new, 3, 3, "SPLIT");
    add((call, name, args) -> new NegateFunction(call, args), 1, 1, "NEGATE");
    add((call, name, args) -> new GreatestExpression(call, args), 1, ANY, "GREATEST");
    // Arity 2 makes both arguments exist: the first is the document, the second is passed as the
    // path.
    add((call, name, args) -> new JsonFunctionCall(call, name.toUpperCase(), args.get(1), document(call),
        null), 2, 2, JsonFunctionCall.jsonFunctionNames);
    add(AggregateFunction::new, 0, 1, "COUNT");
    add(AggregateFunction::new, 1, 1, "SUM", "MIN", "MAX", "VAR");
    add(AggregateFunction::new, 1, 2, "STRING_AGG");
    add((call, name, args) -> new AverageFunction(call, args), 1, 1, "AVG");
    // A null factory marks a name whose arity is known but which create refuses; these run only
    // through an OVER clause.
    add(null, 0, 0, "ROW_NUMBER", "RANK", "DENSE_RANK", "PERCENT_RANK", "CUME_DIST");
    add(null, 1, 1, "NTILE");
    add(null, 1, 3, "LAG", "LEAD");
  }

  private FunctionRegistry() {
  }

  /**
   * A later add of the same name replaces the earlier entry.
   */
  private static void add(Factory factory, int min, int max, String... names) {
    for (String name : names) {
      FUNCTIONS.put(name, factory);
      ARITY.put(name, new int[] {min, max});
    }
  }

  /** Checks the call's name and its number of arguments. */
  static void check(FunctionCallExpression call) throws DataException {
    int[] arity = ARITY.get(call.getName());
    if (arity == null)
      throw new DataException("The function [" + call.getName() + "] is not supported.");
    int n = call.getArguments().size();
    // ISNULL with no arguments gives "takes 1 or more argument(s)"; STRING_AGG with 3 gives "takes
    // 1 to 2 argument(s)".
    if (n < arity[0] || n > arity[1])
      throw new DataException("The function [" + call.getName() + "] takes "
          + (arity[0] == arity[1] ? String.valueOf(arity[0]) : arity[1] == ANY ? arity[0] + " or more" : arity[0] + " to " + arity[1])
          + " argument(s).");
  }

  /** The function of a call: its arguments are its nodes, string constants as StringLiterals. */
  static ExpressionTypes create(FunctionCallExpression call) throws DataException {
    // check runs first, so an unknown name reports "not supported" before the window-function
    // message.
    check(call);
    Factory factory = FUNCTIONS.get(call.getName());
    if (factory == null)
      throw new DataException("The window function [" + call.getName() + "] is allowed only with an OVER clause, in the select list or ORDER BY.");
    List<ExpressionTypes> args = new ArrayList<ExpressionTypes>();
    for (FilterNode a : call.getArguments())
      args.add(a instanceof Literal && ((Literal) a).getType() == ValueType.STRING && !((Literal) a).isParameter()
          ? new StringLiteral(((Literal) a).asString(null)) : new ExpressionNode(new FilterNode[] {a}, null, ExpressionNode.VALUE, null));
    return factory.create(call, call.getName(), args);
  }

  /** The JDBC type of a call's value; VARCHAR for a name the engine does not know. */
  static int typeOf(FunctionCallExpression call) {
    switch (call.getName().toUpperCase()) {
    case "ROW_NUMBER": case "RANK": case "DENSE_RANK": case "NTILE":
      return Types.BIGINT;
    case "PERCENT_RANK": case "CUME_DIST":
      return Types.DOUBLE;
    case "LAG": case "LEAD":
      // LAG and LEAD have the type of their first argument.
      return ExecutionPipeline.typeOf(call.getArguments().get(0));
    default:
      try {
        // Other names build the function to ask its result type; any failure, such as an unknown
        // name or a wrong arity, gives VARCHAR.
        return create(call).getResultType(new ExpressionState(null, null, null)).typeCode;
      } catch (Exception e) {
        return Types.VARCHAR;
      }
    }
  }

  /** A JSON function's document: a column of the row as a bound column, so its parse is kept per row. */
  private static ExpressionArgs document(FunctionCallExpression call) {
    FilterNode doc = call.getArguments().get(0);
    // Only a plain column of the current level (depth 0, with an index bound) is keyed; any other
    // document is evaluated as an expression.
    if (doc instanceof ColumnReference && ((Element) doc).getExpression() == doc && ((ColumnReference) doc).depth == 0
        && ((ColumnReference) doc).index >= 0) {
      ColumnReference column = (ColumnReference) doc;
      return new CacheKeyArgument(null, column.getName(), column.index, column.index);
    }
    return new ExpressionNode(new FilterNode[] {doc}, null, ExpressionNode.VALUE, null);
  }
}
