package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * LAG(x [, offset [, default]]) and, reversed, LEAD: the value of x that many rows before (after)
 * the row in its partition, else the default. With IGNORE NULLS, rows whose x is NULL are not
 * counted. A row's value is read once its partition is complete.
 */
public class DirectionalWindowFunction extends PositionWindowFunction {
  private static final ValueConverter CONVERTER = new ValueConverter();
  private final boolean reversed;

  public DirectionalWindowFunction(WindowContext operator, RuntimeColumn argument, EvalContext context,
      boolean reversed) {
    super(operator, argument, context);
    this.reversed = reversed;
  }

  @Override
  protected Object argumentAt(ArgumentContext row, int index, boolean unsigned) {
    // An empty slot starts a new Sequence for the row's partition.
    return row.size() > index && row.get(index) != null ? row.get(index) : new Sequence();
  }

  @Override
  protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception {
    WindowOperator op = (WindowOperator) getOperator();
    Sequence s = (Sequence) state;
    boolean ignoreNulls = op.getOptions() != null && Boolean.TRUE.equals(op.getOptions().get("ignore_nulls"));
    boolean skipped = ignoreNulls && value.getValue() == null;
    if (!skipped)
      s.values.add(value.getValue());
    // The second argument, else 1; the long is cut to int.
    int offset = arguments.size() > 1 ? (int) CONVERTER.toLong(((Datum) arguments.get(1)).getValue(), 1) : 1;
    // A row left out sits between the last value and the next one.
    int last = s.values.size() - 1;
    // LAG 1 over a, b, c at c: last 2, target 1 gives b. LEAD 1 at c aims at 3, filled as the
    // partition goes on.
    s.target = reversed ? last + offset : skipped ? last + 1 - offset : last - offset;
    // The third argument, else NULL, when the target lies outside the partition.
    s.fallback = arguments.size() > 2 ? ((Datum) arguments.get(2)).getValue() : null;
    return s;
  }

  /** The partition's values so far, shared by the copies made for its rows, and the row's target. */
  static final class Sequence extends WindowState {
    List<Object> values = new ArrayList<Object>();
    int target;
    Object fallback;

    Sequence() {
      super(null, 0);
    }

    @Override
    public Object getValue() {
      // Out-of-range targets give the default: LAG 1 on the first row aims at -1.
      return target >= 0 && target < values.size() ? values.get(target) : fallback;
    }

    @Override
    public void reset() {
      super.reset();
      // A new list rather than clear, so copies made for rows of the earlier partition keep their
      // values.
      values = new ArrayList<Object>();
    }
  }
}
