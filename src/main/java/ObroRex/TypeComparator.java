package ObroRex;

/**
 * Compares JDBC types by the values they hold.
 */
final class TypeComparator {
  private TypeComparator() {
  }

  /** Whether the second type is wider: combining the two gives it rather than the first. */
  static boolean isGreater(int type, int other) {
    // Equal types are never greater. For example, INTEGER then BIGINT gives true.
    return type != other && TypePromotionTable.resultType(type, other) != type;
  }
}
