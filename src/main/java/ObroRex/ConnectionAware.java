package ObroRex;

/**
 * Something given the session channel it works over.
 */
public interface ConnectionAware {
  void setConnection(SessionChannel connection);
}
