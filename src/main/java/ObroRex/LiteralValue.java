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

  public LiteralValue(String alias, Literal spec) {
    super(spec);
    this.alias = alias;
  }

  public ValueSpec getValueSpec() {
    return this;
  }
}
