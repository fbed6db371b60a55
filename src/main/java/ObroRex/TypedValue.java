package ObroRex;

/**
 * A typed literal; the parser makes every literal as one, so it answers to all literal names.
 */
public class TypedValue extends TypedLiteral {
  public TypedValue(ValueType type, Object value) {
    super(type, value);
  }

  public TypedValue(Literal other) {
    // Gives a literal made elsewhere the TypedValue form the parser's literals have.
    super(other);
  }

  /** The literal itself, so that {@code getValue().asString(..)} reads its text. */
  @Override
  public TypedValue getValue() {
    return this;
  }
}
