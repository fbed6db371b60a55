package ObroRex;

/**
 * A value that may be a parameter marker, {@code ?} or {@code @name}.
 */
public interface ValueExpression {
  boolean isParameter();

  /**
   * Meaningful only when isParameter() is true.
   */
  String getParameterName();

  /** The value as an int when it is known without a row; dflt otherwise. */
  default int evaluateInt(int dflt) {
    // No value is known here without a row, so the caller's default comes back.
    return dflt;
  }
}
