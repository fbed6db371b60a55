package ObroRex;

/**
 * Another name of StringUtil; its matchesWildcard takes the name first and a file-name wildcard.
 */
public class PathUtil extends StringUtil {
  /** Whether the name matches the wildcard (* any run, ? any one character), ignoring case. */
  public static boolean matchesWildcard(String name, String pattern) {
    return matchesPattern(name, pattern);
  }

  /** The relative path under the root. */
  public static String combinePath(String root, String path) {
    // java.io.File joins root and path with the platform separator; a null root gives the path
    // alone.
    return new java.io.File(root, path).getPath();
  }

  public static String normalizeName(String name) {
    return normalizeName(name, true);
  }

  /** The address of the service being hosted, or "" outside a host. */
  public static String getBaseUrl() {
    HostContext host = ServiceRegistry.getCurrent();
    return host == null ? "" : host.getServiceInfo().getPath();
  }
}
