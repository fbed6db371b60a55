package ObroRex;

/**
 * The default SQL formatter, under the name the rewrites use.
 */
public class SqlFormatter extends ExpressionFormatter {
  /**
   * There is one shared instance, and the package-private constructor keeps others inside the
   * package.
   */
  private static final SqlFormatter INSTANCE = new SqlFormatter();

  SqlFormatter() {
    super(null);
  }

  public static SqlFormatter getInstance() {
    return INSTANCE;
  }
}
