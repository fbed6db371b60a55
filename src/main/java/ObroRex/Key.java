package ObroRex;

import java.util.Objects;

/**
 * A value used as a key: two keys are equal when their values are.
 */
public final class Key {
  private final Value value;

  Key(Value value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash both follow the value, null included, so two keys of null values are
    // equal.
    return o instanceof Key && Objects.equals(value, ((Key) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }
}
