package ObroRex;

/**
 * What an expression tells of the column it yields, when it tells anything.
 */
public final class ExpressionMeta {
  /**
   * No instance can be made outside the class, and it declares no members.
   */
  private ExpressionMeta() {
  }
}
