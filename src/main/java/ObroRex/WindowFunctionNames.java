package ObroRex;

/**
 * The SQL names of the window functions WindowOperator makes itself.
 */
final class WindowFunctionNames {
  static final String NTILE = "NTILE";
  /**
   * The field names give the role, and the values are the SQL names.
   */
  static final String POSITION = "ROW_NUMBER";
  static final String DIRECTIONAL = "LAG";
  static final String DIRECTIONAL_REVERSED = "LEAD";
  static final String RANK = "RANK";
  static final String DISTRIBUTION = "CUME_DIST";

  private WindowFunctionNames() {
  }
}
