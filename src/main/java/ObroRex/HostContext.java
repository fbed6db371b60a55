package ObroRex;

/**
 * The host a service runs in, which the host program hands in.
 */
public interface HostContext {
  /** The file path of a virtual path such as "~/WEB-INF/x.xml". */
  String mapPath(String virtualPath);

  /**
   * The service being run, as the host describes it.
   */
  ServiceInfo getServiceInfo();
}
