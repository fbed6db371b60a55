package ObroRex;

/**
 * The sort key of a row: its key values and, per value, whether it sorts descending.
 */
class KeyValue {
  private final Object[] values;
  private final boolean[] descending;

  KeyValue(Object[] values, boolean[] descending) {
    this.values = values;
    this.descending = descending;
  }

  /** Orders keys value by value; nulls come first in ascending order. */
  int compare(KeyValue other, EvaluationContext context) {
    // The first differing value decides the order. Both keys must hold the same number of values.
    for (int i = 0; i < values.length; i++) {
      int c = GroupingOperator.compare(values[i], other.values[i]);
      if (c != 0)
        return descending[i] ? -c : c;
    }
    return 0;
  }
}
