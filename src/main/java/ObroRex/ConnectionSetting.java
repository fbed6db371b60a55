package ObroRex;

/**
 * Connector settings the provider reads through the connection; each is the capability of the
 * same name.
 */
public enum ConnectionSetting {
  /**
   * Read through the connection under this name, matching ConnectorProperty.PreferredDateFormats.
   */
  PreferredDateFormats
}
