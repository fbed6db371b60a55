package ObroRex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GROUP BY and aggregates (the AggregateFunctions of the calls). Each group becomes one row: the values of its first row, then one slot per
 * aggregate, which the evaluator reads for the aggregate's call. Without GROUP BY all rows form
 * one group, even none.
 */
class GroupingOperator {
  private static final ValueConverter CONVERTER = new ValueConverter();

  private GroupingOperator() {
  }

  static List<DataRow> group(List<DataRow> rows, List<Element> keys, List<FunctionCallExpression> aggregates, int width,
      QueryEvaluator evaluator, QueryBinder binder, QueryEvaluator.Frame outer) throws Exception {
    // LinkedHashMap keeps the groups in the order their first rows came, so the output follows the
    // input.
    Map<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
    AggregateFunction[] functions = new AggregateFunction[aggregates.size()];
    for (int i = 0; i < functions.length; i++)
      functions[i] = (AggregateFunction) FunctionRegistry.create(aggregates.get(i));
    for (DataRow row : rows) {
      QueryEvaluator.Frame f = new QueryEvaluator.Frame(row, binder, outer);
      // The key is a list of normalized values. List equality compares element by element, so
      // Integer 1 and Double 1.0 fall into one group.
      List<Object> key = new ArrayList<Object>();
      for (Element k : keys)
        key.add(normalize(evaluator.evaluate(k, f)));
      Object[] state = groups.get(key);
      if (state == null) {
        // state[0] is the group's first row; state[i + 1] is the running state of aggregate i.
        state = newState(row, functions);
        groups.put(key, state);
      }
      for (int i = 0; i < aggregates.size(); i++)
        state[i + 1] = functions[i].accumulate(state[i + 1], new ExpressionState(evaluator, f, null));
    }
    // Without GROUP BY, empty input still gives one row: all nulls up to width, then each
    // aggregate's finish of a new state.
    if (groups.isEmpty() && keys.isEmpty())
      groups.put(new ArrayList<Object>(), newState(new DataRow(new Object[width]), functions));
    List<DataRow> result = new ArrayList<DataRow>();
    for (Object[] state : groups.values()) {
      DataRow out = ((DataRow) state[0]).copy();
      // Aggregates fill slots width onward in call order; with width 3 and two aggregates, they
      // fill slots 3 and 4.
      for (int i = 0; i < aggregates.size(); i++)
        out.set(width + i, functions[i].finish(state[i + 1]));
      result.add(out);
    }
    // The slots are registered once all groups are built, so the evaluator reads each aggregate
    // call from the output rows.
    for (int i = 0; i < aggregates.size(); i++)
      evaluator.setAggregateSlot(aggregates.get(i), width + i);
    return result;
  }

  private static Object[] newState(DataRow first, AggregateFunction[] functions) {
    Object[] state = new Object[functions.length + 1];
    state[0] = first;
    for (int i = 0; i < functions.length; i++)
      state[i + 1] = functions[i].newState();
    return state;
  }

  /** A value as a grouping or DISTINCT key: numbers equal by value. */
  static Object normalize(Object v) {
    // NaN and the infinities stay Double, as new BigDecimal throws on their text ("NaN",
    // "Infinity").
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
    // Null sorts before every value, and two nulls are equal.
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return ((BigDecimal) normalize(a)).compareTo((BigDecimal) normalize(b));
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
    if (a instanceof Boolean && b instanceof Boolean)
      return Boolean.compare((Boolean) a, (Boolean) b);
    // Other pairs, mixed types included, compare as text. Ties ignoring case fall back to exact
    // order, so "A" sorts before "a".
    String x = CONVERTER.toStringValue(a, "");
    String y = CONVERTER.toStringValue(b, "");
    int c = String.CASE_INSENSITIVE_ORDER.compare(x, y);
    return c != 0 ? c : x.compareTo(y);
  }
}
