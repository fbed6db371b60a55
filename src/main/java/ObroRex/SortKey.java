package ObroRex;

/**
 * The ORDER BY values of a row (its PARTITION BY values first) with their directions. Keys sort
 * value by value; in compare mode two keys compare as equal only when all their values are equal,
 * as rows of one peer group.
 */
public class SortKey extends PartitionKey {
  private final boolean[] descending;

  public SortKey(Object[] values, boolean[] descending) {
    super(values);
    this.descending = descending;
  }

  public int compareWith(SortKey other, ExecutionContext context) {
    // In compare mode, keys that are equal() always give 0 before any value is compared.
    if (compareMode && equals(other))
      return 0;
    // The other key must hold at least as many values as this one.
    for (int i = 0; i < values.length; i++) {
      int c = GroupingOperator.compare(values[i], other.values[i]);
      if (c != 0)
        return descending[i] ? -c : c;
    }
    // Keys that tie on every value but are not equal() give 1 in compare mode, so they never
    // merge. Outside compare mode they tie.
    return compareMode ? 1 : 0;
  }
}
