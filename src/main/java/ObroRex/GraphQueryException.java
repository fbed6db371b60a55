package ObroRex;

/**
 * A GraphQL response that carries errors.
 */
public class GraphQueryException extends DataException {
  public GraphQueryException(String message) {
    super(message);
  }

  /**
   * The failure behind the GraphQL errors stays attached as the cause.
   */
  public GraphQueryException(String message, Throwable cause) {
    super(message, cause);
  }
}
