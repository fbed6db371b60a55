package ObroRex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An aggregate: COUNT (of rows, or of values, or DISTINCT values), SUM, MIN, MAX, AVG, VAR (sample
 * variance) and STRING_AGG(x [, separator]). Its state takes the value of each row
 * ({@link #accumulate}); {@link #finish} gives the aggregate. NULL values are left out; with none,
 * the aggregate is NULL (COUNT 0).
 */
public class AggregateFunction extends ExpressionFunction {
  private static final ValueConverter CONVERTER = new ValueConverter();

  private final String name;
  private final boolean distinct;

  public AggregateFunction(FunctionCallExpression call, String name, List<ExpressionTypes> args) {
    super(call, name, args);
    this.name = name.toUpperCase();
    this.distinct = Boolean.TRUE.equals(call.getOptions().get("distinct"));
  }

  /** COUNT and VAR have their own types, SUM of integers is BIGINT; else the argument's type. */
  @Override
  public ColumnType getResultType(ExpressionState state) throws Exception {
    // With no argument the base type is VARCHAR; it stays only for names not set below.
    int type = getArgumentCount() == 0 ? Types.VARCHAR : getArgument(0).resolve(state).type;
    switch (name) {
    case "COUNT": type = Types.INTEGER; break;
    case "VAR": type = Types.DOUBLE; break;
    case "STRING_AGG": type = Types.VARCHAR; break;
    // SUM of INTEGER, SMALLINT or TINYINT widens to BIGINT; other types, DECIMAL and DOUBLE among
    // them, stay.
    case "SUM": type = type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT ? Types.BIGINT : type; break;
    default: break;
    }
    return ColumnType.of(state.getDialect(), type);
  }

  /** An aggregate has no value on one row. */
  @Override
  public ExpressionResult evaluate(ExpressionState state) throws Exception {
    throw new DataException("The aggregate " + getCall() + " is not allowed here.");
  }

  /** The state before any row. */
  Object newState() {
    // COUNT DISTINCT keeps the set of normalized values; plain COUNT keeps an Integer.
    if (name.equals("COUNT"))
      return distinct ? new HashSet<Object>() : (Object) 0;
    // AVG keeps {running sum, count of values}.
    if (name.equals("AVG"))
      return new Object[] {null, 0};
    // VAR keeps {count, sum, sum of squares} as doubles.
    if (name.equals("VAR"))
      return new double[3];
    // STRING_AGG keeps a one-slot holder, null until the first value, so no separator comes first.
    if (name.equals("STRING_AGG"))
      return new StringBuilder[] {null};
    // SUM, MIN and MAX start at null, which fold takes as no value yet.
    return null;
  }

  /** Takes the value of the state's current row; COUNT(*) counts the row. */
  Object accumulate(Object state, ExpressionState row) throws Exception {
    // No argument, or a lone wildcard, is COUNT(*): every row counts, whatever its values.
    if (getArgumentCount() == 0 || getArgument(0) instanceof ExpressionNode
        && ((ExpressionNode) getArgument(0)).nodes[0] instanceof WildcardItem) {
      if (name.equals("COUNT") && !distinct)
        return (Integer) state + 1;
      throw new DataException("The aggregate " + name + " needs a value.");
    }
    // The separator is read on each row; without a second argument it is a comma.
    Object separator = name.equals("STRING_AGG") && getArgumentCount() > 1 ? getArgument(1).readValue(row, null) : ",";
    return fold(state, getArgument(0).readValue(row, null), separator);
  }

  /** The state with one more value. */
  @SuppressWarnings("unchecked")
  Object fold(Object state, Object v, Object separator) throws DataException {
    // NULL never changes the state, so COUNT(x) skips NULL values.
    if (v == null)
      return state;
    switch (name) {
    case "COUNT":
      if (state instanceof Set) {
        ((Set<Object>) state).add(GroupingOperator.normalize(v));
        return state;
      }
      return (Integer) state + 1;
    case "SUM":
      return state == null ? v : QueryEvaluator.arithmetic("+", state, v);
    case "MIN":
      return state == null || GroupingOperator.compare(v, state) < 0 ? v : state;
    case "MAX":
      return state == null || GroupingOperator.compare(v, state) > 0 ? v : state;
    case "VAR":
      double[] var = (double[]) state;
      double x = CONVERTER.toDouble(v, 0);
      var[0]++;
      var[1] += x;
      var[2] += x * x;
      return var;
    case "AVG":
      Object[] avg = (Object[]) state;
      avg[0] = avg[0] == null ? v : QueryEvaluator.arithmetic("+", avg[0], v);
      avg[1] = (Integer) avg[1] + 1;
      return avg;
    default:
      StringBuilder[] sb = (StringBuilder[]) state;
      if (sb[0] == null)
        sb[0] = new StringBuilder();
      else
        sb[0].append(CONVERTER.toStringValue(separator, ""));
      sb[0].append(CONVERTER.toStringValue(v, ""));
      return sb;
    }
  }

  /** The aggregate of the state. */
  Object finish(Object state) {
    if (state instanceof double[]) {
      double[] var = (double[]) state;
      // Sample variance (sum x² − (sum x)²/n)/(n − 1); e.g. 1, 2, 3 gives (14 − 36/3)/2 = 1. Fewer
      // than two values give NULL.
      return var[0] < 2 ? null : (var[2] - var[1] * var[1] / var[0]) / (var[0] - 1);
    }
    if (state instanceof Set)
      return ((Set<?>) state).size();
    if (state instanceof StringBuilder[])
      return ((StringBuilder[]) state)[0] == null ? null : ((StringBuilder[]) state)[0].toString();
    if (state instanceof Object[]) {
      Object[] avg = (Object[]) state;
      // A BigDecimal sum is divided to 16 significant digits (DECIMAL64); any other sum is divided
      // as a double.
      if (avg[0] instanceof BigDecimal)
        return ((BigDecimal) avg[0]).divide(BigDecimal.valueOf((Integer) avg[1]), MathContext.DECIMAL64);
      return avg[0] == null ? null : CONVERTER.toDouble(avg[0], 0) / (Integer) avg[1];
    }
    // SUM, MIN, MAX and plain COUNT: the state is the result.
    return state;
  }
}
