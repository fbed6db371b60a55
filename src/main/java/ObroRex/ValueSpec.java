package ObroRex;

/**
 * A literal, under the name that reads its kind and raw value.
 */
public class ValueSpec extends Literal {
  public ValueSpec(ValueType type, Object value) {
    super(type, value);
  }

  public ValueSpec(Literal other) {
    super(other);
  }

  /** The raw value; a TypedValue answers itself. */
  public Object getValue() {
    // Same value as getLiteralValue, under the name callers read.
    return getLiteralValue();
  }
}
