package ObroRex;

/**
 * The host context of the service the current thread runs in; none when the driver runs in a
 * plain JDBC application.
 */
public class ServiceRegistry {
  private static final ThreadLocal<HostContext> CURRENT = new ThreadLocal<>();

  public static HostContext getCurrent() {
    return CURRENT.get();
  }

  public static HostContext currentContext() {
    return getCurrent();
  }
}
