package ObroRex;

/**
 * The CustomizedCapabilities capability: the connector adds no capabilities of its own beyond
 * those ConnectorCapabilities lists.
 */
public class CustomizedCapabilitiesProvider {
}
