package ObroRex;

/**
 * The service a host runs.
 */
public interface ServiceInfo {
  /** The service's address, such as "http://host/orders.rsb". */
  String getPath();
}
