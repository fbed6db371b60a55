package ObroRex;

import java.net.InetAddress;

/**
 * Names the machine the driver runs on: its host name.
 */
public class NodeIdProvider {
  public static String getNodeId() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      // Any failure to resolve the local host gives "localhost".
      return "localhost";
    }
  }
}
