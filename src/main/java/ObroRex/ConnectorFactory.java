package ObroRex;

/**
 * Makes the connections of a connector.
 */
public interface ConnectorFactory {
}
