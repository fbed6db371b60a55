package ObroRex;

/**
 * Receives connection events: the host, port and file of the connection, and whether it uses SSL.
 */
public interface ConnectionListener {
    public abstract void onEvent(String host, int port, String file, boolean useSSL);
}
