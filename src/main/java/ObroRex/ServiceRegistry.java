package ObroRex;

/**
 * The host context of the service the current thread runs in. The driver runs in a plain JDBC
 * application, which hosts no service and hands in no context, so there is none.
 */
public class ServiceRegistry {
  public static HostContext getCurrent() {
    // This is always null, so every caller must handle a missing host context.
    return null;
  }

  public static HostContext currentContext() {
    return getCurrent();
  }
}
