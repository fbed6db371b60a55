package ObroRex;

/**
 * One open connection as the provider and the engine use it.
 */
public interface ConnectionContext extends ConnectionInfo {
  ConnectionSettings getSettings();

  String getCatalog();

  String getSchema();

  String getDefaultCatalog();

  String getDefaultSchema();

  /** The integer setting, or dflt when it is unset or no number. */
  int getIntSetting(String name, int dflt);

  int getInt(String name, int dflt);

  /** Writes a formatted ({0}, {1} ...) message to the log at the level. */
  void log(int level, MessageSeverity severity, String format, Object... args);

  /** The objects kept for this connection's life, made on first use. */
  default AttributeStore getAttributeStore() {
    // The lock on the settings makes the check-and-create atomic, so two threads never get
    // different stores.
    synchronized (getSettings()) {
      // The store lives in the settings, so it lasts as long as they do.
      AttributeStore store = (AttributeStore) ConnectionUtil.getSetting(getSettings(), "AttributeStore");
      if (store == null) {
        store = new AttributeStore();
        ConnectionUtil.putSetting(getSettings(), "AttributeStore", store);
      }
      return store;
    }
  }

  /** The connection's chain of stages, outermost first, built once. */
  ExecutionStage getQueryEngine();

  /** The connector's setting (the first value of a list), or dflt when it has none. */
  String getSetting(ConnectionSetting setting, String dflt) throws DataException;

  /** The settings values are written as text with (such as DateStringFormat). */
  default ConnectionSettings getFormatSettings() {
    // By default, values are formatted with the connection's own settings.
    return getSettings();
  }

  /** The object the caller gave for the option with the connection's properties, or null. */
  Object getProperty(ExternalOption option);

  /** What a host program hands in with its bulk rows; a JDBC connection has none. */
  default ExternalBulkInfo getExternalBulkInfo() {
    // Null by default. Callers must check for it.
    return null;
  }

  java.sql.Connection getConnection();

  /** The store of #CACHE tables: a second in-memory temp store (there is no cache database). */
  ExecutionStage getConnection(boolean flag);

  /** The manager of the #TEMP and #CACHE tables, LastResultInfo among them. */
  BulkRowsTableManager getTempTableManager();

  /** Converts values to the JDBC types of columns. */
  default ValueConverter getConverter() {
    // A new converter is made on each call, so no converter state is shared.
    return new ValueConverter();
  }

  /** The temp table manager, as the configuration of the results columns. */
  default BulkRowsTableManager getContextConfig() {
    // This is the same object as getTempTableManager.
    return getTempTableManager();
  }

  /** The columns of the table the query reads, by name. */
  default java.util.Hashtable<String, FieldDefinition> getColumns(Query query, Object options) throws Exception {
    TableName t = query.getLocation().getStatement().getTableName();
    java.util.Hashtable<String, FieldDefinition> columns = new java.util.Hashtable<String, FieldDefinition>();
    for (FieldDefinition c : ConnectionUtil.getColumnConfig(this, t.getCatalog(), t.getSchema(), t.getName()).getColumns()) {
      // Keys are exact names, so a later column with the same name replaces an earlier one. A null
      // name throws, as Hashtable rejects null keys.
      columns.put(c.getName(), c);
    }
    return columns;
  }
}
