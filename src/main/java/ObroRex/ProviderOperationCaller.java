package ObroRex;

/**
 * The operation provider ConnectorCapabilities registers for the connector's stored procedures.
 */
public class ProviderOperationCaller {
}
