package ObroRex;

/**
 * The connector factory of the driver's own connections.
 */
public class DefaultConnectorFactory implements ConnectorFactory {
}
