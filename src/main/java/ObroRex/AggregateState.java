package ObroRex;

import java.util.Comparator;

/**
 * The state of an aggregate over a window: its value (null while no value is folded) and, for the
 * aggregates that need one, a running total.
 */
public class AggregateState extends WindowState {
  Object total;

  public AggregateState() {
    super(null, 0);
  }

  public boolean isEmpty() {
    return value == null;
  }

  public void setValue(Object value) {
    this.value = value;
    // The type code follows each new value.
    this.typeCode = ScalarValue.of(value).getTypeCode();
  }

  /** Orders a value against the state: below zero when the value comes first. */
  public int compare(Datum value, Comparator<Object> comparer) {
    return comparer.compare(value.getValue(), this.value);
  }

  @Override
  public void reset() {
    // The total goes too, so the next fold starts from a fresh aggregate state.
    super.reset();
    total = null;
  }
}
