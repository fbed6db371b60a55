package ObroRex;

/**
 * A literal or parameter, under the name the rewriters compare.
 */
public class LiteralValue extends ValueSpec {
  public LiteralValue(ValueType type, Object value) {
    super(type, value);
  }

  public LiteralValue(Literal other) {
    super(other);
  }

  /** A copy of the literal, which keeps its own type (the type given is not read). */
  public LiteralValue(ValueType type, Literal spec) {
    super(spec);
  }

  /**
   * A LiteralValue already is a ValueSpec, so this returns itself.
   */
  public ValueSpec getValueSpec() {
    return this;
  }
}
