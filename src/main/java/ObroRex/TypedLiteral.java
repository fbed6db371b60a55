package ObroRex;

/**
 * A literal with its value type.
 */
public class TypedLiteral extends Operand {
  public TypedLiteral(ValueType type, Object value) {
    // The value is kept with the type it is to be read as.
    super(type, value);
  }

  public TypedLiteral(Literal other) {
    super(other);
  }
}
