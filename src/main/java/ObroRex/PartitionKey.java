package ObroRex;

import java.util.Arrays;

/**
 * The PARTITION BY values of a row. In compare mode keys are equal when their values are, as GROUP
 * BY groups them; otherwise a key equals only itself.
 */
public class PartitionKey implements FieldValue {
  final Object[] values;
  /**
   * The hash depends on this mode, so set it before the key goes into a hash map and keep it
   * unchanged while the key is there.
   */
  boolean compareMode;

  public PartitionKey(Object[] values) {
    this.values = values;
  }

  public void setCompareMode(boolean compareMode) {
    this.compareMode = compareMode;
  }

  private Object[] normalized() {
    Object[] n = new Object[values.length];
    for (int i = 0; i < n.length; i++)
      n[i] = GroupingOperator.normalize(values[i]);
    return n;
  }

  @Override
  public boolean equals(Object o) {
    if (!compareMode || !(o instanceof PartitionKey))
      return this == o;
    return Arrays.equals(normalized(), ((PartitionKey) o).normalized());
  }

  @Override
  public int hashCode() {
    // Agrees with equals: by normalized values in compare mode, by identity otherwise.
    return compareMode ? Arrays.hashCode(normalized()) : System.identityHashCode(this);
  }
}
