/*
 * Gives an application a Connection whose JDBC methods all run on one physical connection, while
 * the pooled connection that owns it learns how they end. Most methods go through the private call
 * helper, which runs a lambda on the physical connection. When that lambda throws SQLException,
 * the helper fires event 2 on the owner and then rethrows the same exception. close, the two
 * setClientInfo overloads, unwrap and isWrapperFor do not use the helper, so their failures are
 * not reported. The only state kept is the two final references, so no call order is required.
 */
package ObroRex;

import cdata.jdbc.github.GitHubPooledConnection;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection an application gets from a pooled connection: it passes every call to the
 * physical connection and tells the pooled connection when it is closed (event 1) or when a call
 * fails (event 2). Closing it leaves the physical connection open for the next user.
 */
public class PooledLogicalConnection implements Connection {
  /**
   * The connection every forwarded call runs on; close never touches it, so it stays open for the
   * owner after this wrapper is closed.
   */
  private final Connection physical;
  /**
   * Receives event 1 from close, and event 2 with the exception from any failing call routed
   * through call.
   */
  private final GitHubPooledConnection owner;

  /**
   * Neither argument is checked: a null owner makes close, and any failing routed call, throw
   * NullPointerException instead of firing an event.
   */
  public PooledLogicalConnection(Connection physical, GitHubPooledConnection owner) {
    this.physical = physical;
    this.owner = owner;
  }

  /**
   * Hands back the wrapped connection itself, so calls made on it skip the error reporting done by
   * call.
   */
  public Connection getPhysicalConnection() {
    return physical;
  }

  /**
   * One Connection method as a lambda that may throw SQLException; void methods return null so a
   * single helper serves every method.
   */
  private interface Call<T> {
    T run() throws SQLException;
  }

  /**
   * Only SQLException is caught, so runtime exceptions pass through with no event. A caught
   * exception reaches the caller as the same object, after the owner has seen it.
   */
  private <T> T call(Call<T> c) throws SQLException {
    try {
      return c.run();
    } catch (SQLException e) {
      // Event 2 fires before the rethrow, so the owner learns of the failure even if the caller
      // swallows the exception.
      owner.fireConnectionEvent(2, e);
      throw e;
    }
  }

  /** Tells the pooled connection that the application is done; the physical connection stays open. */
  @Override
  public void close() throws SQLException {
    // Only the event is fired: open statements and any transaction on the physical connection are
    // left as they are, and a second close fires event 1 again.
    owner.fireConnectionEvent(1, null);
  }

  @Override
  public boolean isClosed() throws SQLException {
    // Asks the physical connection, so the answer follows that connection and not the close calls
    // made on this wrapper.
    return call(() -> physical.isClosed());
  }

  @Override
  public Statement createStatement() throws SQLException {
    return call(() -> physical.createStatement());
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return call(() -> physical.prepareStatement(sql));
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    return call(() -> physical.prepareCall(sql));
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    return call(() -> physical.nativeSQL(sql));
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // The null return only satisfies Call's value type, since setAutoCommit has no result; a
    // failure still fires event 2.
    call(() -> {
      physical.setAutoCommit(autoCommit);
      return null;
    });
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    return call(() -> physical.getAutoCommit());
  }

  @Override
  public void commit() throws SQLException {
    // A failed commit fires event 2 like any other routed call, and the exception still reaches
    // the application.
    call(() -> {
      physical.commit();
      return null;
    });
  }

  @Override
  public void rollback() throws SQLException {
    call(() -> {
      physical.rollback();
      return null;
    });
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    return call(() -> physical.getMetaData());
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    call(() -> {
      physical.setReadOnly(readOnly);
      return null;
    });
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return call(() -> physical.isReadOnly());
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    call(() -> {
      physical.setCatalog(catalog);
      return null;
    });
  }

  @Override
  public String getCatalog() throws SQLException {
    return call(() -> physical.getCatalog());
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    call(() -> {
      physical.setTransactionIsolation(level);
      return null;
    });
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    return call(() -> physical.getTransactionIsolation());
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return call(() -> physical.getWarnings());
  }

  @Override
  public void clearWarnings() throws SQLException {
    call(() -> {
      physical.clearWarnings();
      return null;
    });
  }

  @Override
  public Statement createStatement(int type, int concurrency) throws SQLException {
    return call(() -> physical.createStatement(type, concurrency));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
    return call(() -> physical.prepareStatement(sql, type, concurrency));
  }

  @Override
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
    return call(() -> physical.prepareCall(sql, type, concurrency));
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return call(() -> physical.getTypeMap());
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    call(() -> {
      physical.setTypeMap(map);
      return null;
    });
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    call(() -> {
      physical.setHoldability(holdability);
      return null;
    });
  }

  @Override
  public int getHoldability() throws SQLException {
    return call(() -> physical.getHoldability());
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    return call(() -> physical.setSavepoint());
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    return call(() -> physical.setSavepoint(name));
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    // Savepoints come from the physical connection through setSavepoint, so they are handed back
    // to it unchanged.
    call(() -> {
      physical.rollback(savepoint);
      return null;
    });
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    call(() -> {
      physical.releaseSavepoint(savepoint);
      return null;
    });
  }

  @Override
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    return call(() -> physical.createStatement(type, concurrency, holdability));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    return call(() -> physical.prepareStatement(sql, type, concurrency, holdability));
  }

  @Override
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
    return call(() -> physical.prepareCall(sql, type, concurrency, holdability));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return call(() -> physical.prepareStatement(sql, autoGeneratedKeys));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return call(() -> physical.prepareStatement(sql, columnIndexes));
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return call(() -> physical.prepareStatement(sql, columnNames));
  }

  @Override
  public Clob createClob() throws SQLException {
    return call(() -> physical.createClob());
  }

  @Override
  public Blob createBlob() throws SQLException {
    return call(() -> physical.createBlob());
  }

  @Override
  public NClob createNClob() throws SQLException {
    return call(() -> physical.createNClob());
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    return call(() -> physical.createSQLXML());
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    return call(() -> physical.isValid(timeout));
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    // Not routed through call: call may throw any SQLException, but this method may only throw
    // SQLClientInfoException, so a failure here reaches the caller without event 2.
    physical.setClientInfo(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // Like the single-value overload, a failure here reaches the caller without going past the
    // owner.
    physical.setClientInfo(properties);
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    // Unlike the setters, this method may throw any SQLException, so it can go through call and
    // report failures.
    return call(() -> physical.getClientInfo(name));
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    return call(() -> physical.getClientInfo());
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return call(() -> physical.createArrayOf(typeName, elements));
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return call(() -> physical.createStruct(typeName, attributes));
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    call(() -> {
      physical.setSchema(schema);
      return null;
    });
  }

  @Override
  public String getSchema() throws SQLException {
    return call(() -> physical.getSchema());
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    // Aborts the physical connection itself, not just this wrapper; a failure fires event 2.
    call(() -> {
      physical.abort(executor);
      return null;
    });
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    call(() -> {
      physical.setNetworkTimeout(executor, milliseconds);
      return null;
    });
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    return call(() -> physical.getNetworkTimeout());
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Asking for Connection or this class returns the wrapper itself, so the caller keeps the
    // event reporting; other types are looked up on the physical connection.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    // Not routed through call, so a failing unwrap fires no event.
    return physical.unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // True for any type the wrapper itself is, otherwise whatever the physical connection answers;
    // a failure here fires no event.
    return iface.isInstance(this) || physical.isWrapperFor(iface);
  }
}
