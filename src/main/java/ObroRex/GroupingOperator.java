package ObroRex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GROUP BY and aggregates (COUNT, SUM, MIN, MAX, AVG, VAR (sample variance), STRING_AGG;
 * COUNT(DISTINCT x)). Each group becomes one row: the values of its first row, then one slot per
 * aggregate, which the evaluator reads for the aggregate's call. Without GROUP BY all rows form
 * one group, even none.
 */
class GroupingOperator {
  private static final ValueConverter CONVERTER = new ValueConverter();

  private GroupingOperator() {
  }

  static List<DataRow> group(List<DataRow> rows, List<Element> keys, List<QueryContext2> aggregates, int width,
      QueryEvaluator evaluator, QueryBinder binder, QueryEvaluator.Frame outer) throws Exception {
    Map<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
    for (DataRow row : rows) {
      QueryEvaluator.Frame f = new QueryEvaluator.Frame(row, binder, outer);
      List<Object> key = new ArrayList<Object>();
      for (Element k : keys)
        key.add(normalize(evaluator.evaluate(k, f)));
      Object[] state = groups.get(key);
      if (state == null) {
        state = newState(row, aggregates);
        groups.put(key, state);
      }
      for (int i = 0; i < aggregates.size(); i++)
        state[i + 1] = accumulate(aggregates.get(i), state[i + 1], f, evaluator);
    }
    if (groups.isEmpty() && keys.isEmpty())
      groups.put(new ArrayList<Object>(), newState(new DataRow(new Object[width]), aggregates));
    List<DataRow> result = new ArrayList<DataRow>();
    for (Object[] state : groups.values()) {
      DataRow out = ((DataRow) state[0]).copy();
      for (int i = 0; i < aggregates.size(); i++)
        out.set(width + i, finish(aggregates.get(i), state[i + 1]));
      result.add(out);
    }
    for (int i = 0; i < aggregates.size(); i++)
      evaluator.setAggregateSlot(aggregates.get(i), width + i);
    return result;
  }

  private static Object[] newState(DataRow first, List<QueryContext2> aggregates) {
    Object[] state = new Object[aggregates.size() + 1];
    state[0] = first;
    for (int i = 0; i < aggregates.size(); i++) {
      String name = aggregates.get(i).getName().toUpperCase();
      if (name.equals("COUNT") && Boolean.TRUE.equals(aggregates.get(i).getOptions().get("distinct")))
        state[i + 1] = new HashSet<Object>();
      else if (name.equals("COUNT"))
        state[i + 1] = 0;
      else if (name.equals("AVG"))
        state[i + 1] = new Object[] {null, 0};
      else if (name.equals("VAR"))
        state[i + 1] = new double[3];
      else if (name.equals("STRING_AGG"))
        state[i + 1] = new StringBuilder[] {null};
    }
    return state;
  }

  @SuppressWarnings("unchecked")
  private static Object accumulate(QueryContext2 call, Object state, QueryEvaluator.Frame f, QueryEvaluator evaluator)
      throws Exception {
    String name = call.getName().toUpperCase();
    List<FilterNode> args = call.getArguments();
    boolean star = args.isEmpty() || args.get(0) instanceof WildcardItem;
    if (name.equals("COUNT") && star && !(state instanceof Set))
      return (Integer) state + 1;
    if (star)
      throw new DataException("The aggregate " + call + " needs a value.");
    Object v = evaluator.evaluate(args.get(0), f);
    if (v == null)
      return state;
    switch (name) {
    case "COUNT":
      if (state instanceof Set) {
        ((Set<Object>) state).add(normalize(v));
        return state;
      }
      return (Integer) state + 1;
    case "SUM":
      return state == null ? v : QueryEvaluator.arithmetic("+", state, v);
    case "MIN":
      return state == null || compare(v, state) < 0 ? v : state;
    case "MAX":
      return state == null || compare(v, state) > 0 ? v : state;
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
      String separator = args.size() > 1 ? CONVERTER.toStringValue(evaluator.evaluate(args.get(1), f), "") : ",";
      if (sb[0] == null)
        sb[0] = new StringBuilder();
      else
        sb[0].append(separator);
      sb[0].append(CONVERTER.toStringValue(v, ""));
      return sb;
    }
  }

  private static Object finish(QueryContext2 call, Object state) {
    if (state instanceof double[]) {
      double[] var = (double[]) state;
      return var[0] < 2 ? null : (var[2] - var[1] * var[1] / var[0]) / (var[0] - 1);
    }
    if (state instanceof Set)
      return ((Set<?>) state).size();
    if (state instanceof StringBuilder[])
      return ((StringBuilder[]) state)[0] == null ? null : ((StringBuilder[]) state)[0].toString();
    if (state instanceof Object[]) {
      Object[] avg = (Object[]) state;
      return avg[0] == null ? null : CONVERTER.toDouble(avg[0], 0) / (Integer) avg[1];
    }
    return state;
  }

  /** A value as a grouping or DISTINCT key: numbers equal by value. */
  static Object normalize(Object v) {
    if (v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite()))
      return v;
    if (v instanceof Number)
      return new BigDecimal(v.toString()).stripTrailingZeros();
    if (v instanceof byte[])
      return Literal.format(v, null, null, null);
    return v;
  }

  /** Orders two values: nulls first, numbers by value, text ignoring case, then by case. */
  static int compare(Object a, Object b) {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return ((BigDecimal) normalize(a)).compareTo((BigDecimal) normalize(b));
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
    if (a instanceof Boolean && b instanceof Boolean)
      return Boolean.compare((Boolean) a, (Boolean) b);
    String x = CONVERTER.toStringValue(a, "");
    String y = CONVERTER.toStringValue(b, "");
    int c = String.CASE_INSENSITIVE_ORDER.compare(x, y);
    return c != 0 ? c : x.compareTo(y);
  }
}
