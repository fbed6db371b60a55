package ObroRex;

/**
 * What the provider reads of a connection: its settings (names ignore case), its log, and the
 * catalog and schema names it defaults to.
 */
public interface ConnectionInfo {
  /** The connection property, whatever the case of the name; null when it is not set. */
  String getProperty(String name);

  LogWriter getLogger();

  String getCatalogName();

  String getDefaultSchemaName();

  /** What the connection announces about itself; null when it announces nothing of it. */
  default Object getProperty(ConnectionProperty property) {
    // The default announces nothing, so every property reads as null unless an implementation
    // overrides this method.
    return null;
  }
}
