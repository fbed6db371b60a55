package ObroRex;

/**
 * How an expression formats its value, when it has a format of its own.
 */
public final class ExpressionFormat {
  /**
   * Only static members; no instances.
   */
  private ExpressionFormat() {
  }
}
