package ObroRex;

/**
 * The capabilities a connector announces to the engine.
 */
public enum ConnectorProperty {
  /** The connector answers {@code WHERE 0 = 1} queries itself. */
  SupportSchemaOnlyQuery
}
