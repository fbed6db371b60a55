package ObroRex;

/**
 * Operand kinds under another name; the constants are the ValueType ones.
 */
public final class OperandType {
  /**
   * This is the same object as ValueType.STRING, so a reference check against either matches.
   */
  public static final ValueType STRING = ValueType.STRING;

  private OperandType() {
  }
}
