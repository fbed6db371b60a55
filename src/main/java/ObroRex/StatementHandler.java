package ObroRex;

/**
 * Decides how a statement is run; the PagingMode capability is one. The base leaves every
 * statement to the default handling.
 */
public class StatementHandler {
  public static final int RESULT_DEFAULT = 0;
  /** The provider pages the statement itself (REST page numbers). */
  public static final int RESULT_HANDLED = 1;

  public int execute(ConnectionInfo connection, QueryStatement statement) {
    // RESULT_DEFAULT leaves the statement to default handling; a subclass returns RESULT_HANDLED
    // when the provider pages it.
    return RESULT_DEFAULT;
  }
}
