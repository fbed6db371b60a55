package ObroRex;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Locale;
import java.util.Properties;

/**
 * The context of one JDBC connection, which its statements, result sets and metadata share, and
 * through which the provider reads the connection's settings and log.
 */
public class DriverConnectionContext implements ConnectionContext, ConnectionBase {
  private final Connection connection;
  private final ConnectionSettings settings;
  private final LogWriter logger;
  private Properties localProperties = new Properties();
  private String url;
  private ExecutionStage queryEngine;
  private ExecutionStage cacheConnection;
  private BulkRowsTableManager tempTableManager;

  public DriverConnectionContext(Connection connection, ConnectionSettings settings) {
    this.connection = connection;
    this.settings = settings;
    // This overwrites the settings' default connection, so a later context made with the same
    // settings replaces this one's.
    settings.defaultConnection = new TableCacheDelegate(this, null);
    String logfile = settings.getProperty("Logfile");
    // Without a Logfile nothing is written. Verbosity falls back to 1 when it is missing or is not
    // an integer.
    logger = StringUtil.isEmpty(logfile) ? new NullLogWriter()
        : new LogWriter(logfile, getIntSetting("Verbosity", 1), settings.getProperty("LogModules"));
  }

  /** Binds the context to the caller's own property objects (the driver that opened it is not kept). */
  public void initialize(Driver driver, Properties localProperties) {
    // Later ExternalOption lookups read this very object, so the caller's later changes to it show
    // here. The driver argument is not kept.
    this.localProperties = localProperties;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** The JDBC connection this context belongs to. */
  public Connection getJdbcConnection() {
    return connection;
  }

  @Override
  public ConnectionSettings getSettings() {
    return settings;
  }

  @Override
  public String getProperty(String name) {
    return settings.getProperty(name);
  }

  @Override
  public LogWriter getLogger() {
    return logger;
  }

  /** The catalog: CustomizedDefaultCatalogName, else the data source name. */
  @Override
  public String getCatalogName() {
    String name = getProperty("CustomizedDefaultCatalogName");
    return StringUtil.isEmpty(name) ? DriverSettings.datasourceName : name;
  }

  @Override
  public String getCatalog() {
    return getCatalogName();
  }

  @Override
  public String getDefaultCatalog() {
    return getCatalogName();
  }

  /** The schema unqualified names refer to: CustomizedDefaultSchemaName, else Schema (may be empty). */
  @Override
  public String getDefaultSchemaName() {
    String name = getProperty("CustomizedDefaultSchemaName");
    return StringUtil.isEmpty(name) ? getProperty("Schema") : name;
  }

  @Override
  public String getSchema() {
    return getDefaultSchemaName();
  }

  @Override
  public String getDefaultSchema() {
    return getDefaultSchemaName();
  }

  @Override
  public int getIntSetting(String name, int dflt) {
    try {
      // A missing (null) value or a non-integer value gives dflt, because both failures are
      // caught. " 7 " gives 7.
      return Integer.parseInt(getProperty(name).trim());
    } catch (RuntimeException e) {
      return dflt;
    }
  }

  @Override
  public int getInt(String name, int dflt) {
    return getIntSetting(name, dflt);
  }

  @Override
  public void log(int level, MessageSeverity severity, String format, Object... args) {
    logger.write(level, severity.name(), StringUtil.format(format, args));
  }

  /** The stages statements run through: ConnectorCapabilities.createPipeline's chain, built once. */
  public synchronized ExecutionStage getQueryEngine() {
    // The pipeline is built on first use under the context's lock, so every statement of the
    // connection shares one.
    if (queryEngine == null) {
      queryEngine = ConnectorCapabilities.createPipeline(this, null);
    }
    return queryEngine;
  }

  @Override
  public Object getProperty(ExternalOption option) {
    // The key is the option's constant name lower-cased in the root locale; a constant ABC reads
    // key "abc".
    return localProperties.get(option.name().toLowerCase(Locale.ROOT));
  }

  @Override
  public Connection getConnection() {
    return connection;
  }

  @Override
  public synchronized ExecutionStage getConnection(boolean flag) {
    if (cacheConnection == null) {
      cacheConnection = new TableCacheDelegate(this, null);
    }
    return cacheConnection;
  }

  @Override
  public synchronized BulkRowsTableManager getTempTableManager() {
    // There is one manager per context, made on first request.
    if (tempTableManager == null) {
      tempTableManager = new BulkRowsTableManager(this);
    }
    return tempTableManager;
  }

  /** The connector's setting: its capability of that name (a list gives its first value), else dflt. */
  @Override
  public String getSetting(ConnectionSetting setting, String dflt) throws DataException {
    // The setting's name must be a ConnectorProperty constant, or valueOf throws
    // IllegalArgumentException.
    Object value = ConnectorCapabilities.capabilities.get(ConnectorProperty.valueOf(setting.name()));
    if (value instanceof Object[]) {
      // An empty array counts as absent and gives dflt.
      value = ((Object[]) value).length == 0 ? null : ((Object[]) value)[0];
    }
    return value == null ? dflt : value.toString();
  }
}
