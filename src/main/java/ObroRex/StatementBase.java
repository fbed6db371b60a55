/*
 * Keeps the state a JDBC statement holds between calls: options taken from connection settings,
 * the current result set or update count, a queue of the results of the other statements in the
 * same text, and the SQL strings added for a batch. Each execute method calls run. run closes any
 * results still open, parses the text into statements, binds the values by position, runs each
 * statement through the connection's engine and queues one {result set, count} pair per statement,
 * then makes the first pair current. getMoreResults and firstResultSet move through the queue, and
 * close closes each queued result set in turn.
 */
package ObroRex;

import cdata.jdbc.github.GitHubConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the driver's statements: options, the current result and batches. Every execution goes
 * through {@link #run(String, Object[])}, the one place where the SQL engine is called.
 */
public abstract class StatementBase implements Statement {
  protected final DriverConnectionContext context;
  /** The kind of statement: 2 plain, 3 prepared. */
  protected final int kind;
  private final int resultSetType;
  private final int resultSetConcurrency;
  private final int resultSetHoldability;
  protected ResultSet resultSet;
  protected int updateCount = -1;
  /** The results of a batch's later statements, each {result set, update count}, in order. */
  private final ArrayList<Object[]> moreResults = new ArrayList<Object[]>();
  private final ArrayList<String> batch = new ArrayList<String>();
  private boolean closed;
  private boolean closeOnCompletion;
  private boolean poolable;
  private int maxRows;
  private int maxFieldSize;
  private int fetchSize;
  private int queryTimeout;

  protected StatementBase(DriverConnectionContext context, int kind, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    this.context = context;
    this.kind = kind;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
    // A missing MaxRows setting (-1) or a negative one becomes 0; Timeout defaults to 60 seconds
    // and is also kept at 0 or above.
    this.maxRows = Math.max(0, context.getIntSetting("MaxRows", -1));
    this.queryTimeout = Math.max(0, context.getIntSetting("Timeout", 60));
  }

  protected void checkOpen() throws SQLException {
    // The statement counts as closed once its own close has run or its connection has closed; both
    // cases give SQLSTATE HY010.
    if (closed || context.getJdbcConnection().isClosed()) {
      throw new SQLException("The statement is closed.", "HY010");
    }
  }

  /**
   * Runs the SQL with its parameter values (null for a plain statement) and sets the result set
   * or update count: the statements (a batch separated by ';') are parsed, their markers take the
   * values in order, and the connection's engine runs them in order; the first result is current.
   */
  protected void run(String sql, Object[] parameters) throws SQLException {
    checkOpen();
    // Results left from an earlier run are closed, and the queue is emptied, before new ones are
    // queued.
    clearResults();
    try {
      List<SourceLocation> locations = SourceLocation.parseAll(sql);
      QueryOptions binds = new QueryOptions();
      // Names come from the markers of the first parsed statement; value i takes marker i's name,
      // and values past the last marker get a null name.
      List<Literal> markers = locations.get(0).getParameters();
      for (int i = 0; parameters != null && i < parameters.length; i++) {
        binds.add(new QueryParameter(i < markers.size() ? markers.get(i).getParameterName() : null, Types.OTHER,
            parameters[i]));
      }
      ExecutionStage engine = context.getQueryEngine();
      for (SourceLocation location : locations) {
        // Every statement is prepared and run with the same bindings and this statement's fetch
        // size.
        ResultCursor cursor = engine.execute(engine.prepare(new TableSource(location, 1)), binds, fetchSize);
        // A cursor with no columns queues only its row count, with no result set.
        if (cursor.getColumnCount() == 0) {
          moreResults.add(new Object[] {null, cursor.getRowCount()});
        } else {
          int count = -1;
          // SELECT and EXECUTE keep -1, so they show only as result sets.
          if (location.getOperation() != SqlOperation.SELECT && location.getOperation() != SqlOperation.EXECUTE) {
            count = cursor.getRowCount(); // a write's rows are the objects it wrote
          }
          // EXECUTE gets the procedure result set and other operations the plain one; both are
          // cast to ResultSetBase.
          ResultSetBase rs = (ResultSetBase) (location.getOperation() == SqlOperation.EXECUTE
              ? GitHubConnection.createProcedureResultSet(cursor, context) : GitHubConnection.createResultSet(cursor, context));
          // The link back lets the result set report its closing through resultClosed.
          rs.setStatement(this);
          moreResults.add(new Object[] {rs, count});
        }
      }
      // The first pair becomes current; the rest wait for getMoreResults.
      nextResult();
    } catch (SQLException e) {
      // An SQLException passes through unchanged; any other exception from parsing or the engine
      // is wrapped with its message.
      throw e;
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  private void clearResult() throws SQLException {
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    // -1 means there is no update count.
    updateCount = -1;
  }

  /** Closes the current result and those of the batch that follow it. */
  private void clearResults() throws SQLException {
    // do-while clears the current result even when the queue is empty, then makes each queued pair
    // current and closes it, until none is left.
    do {
      clearResult();
    } while (nextResult());
  }

  /** Makes the next result of the batch current; false when none is left. */
  private boolean nextResult() {
    if (moreResults.isEmpty()) {
      return false;
    }
    // Pairs come off the front, in the order their statements ran.
    Object[] next = moreResults.remove(0);
    resultSet = (ResultSet) next[0];
    updateCount = (Integer) next[1];
    return true;
  }

  /** The first result set of the run, the update counts before it passed over. */
  protected ResultSet firstResultSet() throws SQLException {
    // Pairs without a result set are passed over; for "UPDATE ...; SELECT ..." the update's count
    // is dropped and the SELECT's result set is returned.
    while (resultSet == null && nextResult()) {
    }
    if (resultSet == null) {
      throw new SQLException("The statement did not return a result set.");
    }
    return resultSet;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    run(sql, null);
    return firstResultSet();
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    run(sql, null);
    // When the first result has no count (-1), as a SELECT does, the answer is 0.
    return Math.max(updateCount, 0);
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    run(sql, null);
    // True only when the first statement gave a result set.
    return resultSet != null;
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    // The keys argument plays no part; the other overloads below do the same.
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return execute(sql);
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    throw new SQLFeatureNotSupportedException("Generated keys are not returned; the written rows are the result.");
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    checkOpen();
    batch.add(sql);
  }

  @Override
  public void clearBatch() throws SQLException {
    checkOpen();
    batch.clear();
  }

  /** Runs the statements added, in order, and clears the batch. */
  @Override
  public int[] executeBatch() throws SQLException {
    checkOpen();
    int[] counts = new int[batch.size()];
    try {
      for (int i = 0; i < counts.length; i++) {
        // Each entry goes through executeUpdate, so each run closes the previous entry's results;
        // a failing entry ends the loop with its exception, and the counts gathered so far are not
        // returned.
        counts[i] = executeUpdate(batch.get(i));
      }
    } finally {
      // The batch is emptied even when an entry fails.
      batch.clear();
    }
    return counts;
  }

  @Override
  public void close() throws SQLException {
    // Later calls do nothing; clearResults runs while closed is still false.
    if (!closed) {
      clearResults();
      closed = true;
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  /** Called by a result set of this statement when it closes. */
  void resultClosed(ResultSet rs) throws SQLException {
    // Only the current result set triggers this; resultSet is set to null first, so the close
    // below does not close it again.
    if (rs == resultSet && closeOnCompletion) {
      resultSet = null;
      close();
    }
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    checkOpen();
    return resultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException {
    checkOpen();
    // While a result set is current the count reads -1, even when run stored a row count for a
    // write that returned columns.
    return resultSet != null ? -1 : updateCount;
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    return getMoreResults(CLOSE_CURRENT_RESULT);
  }

  /** The current result is closed and the next of the batch, if any, becomes current. */
  @Override
  public boolean getMoreResults(int current) throws SQLException {
    checkOpen();
    // The current result is closed and the next queued pair made current; the answer is true only
    // when that pair holds a result set, so a following update count gives false and
    // getUpdateCount shows it.
    clearResult();
    return nextResult() && resultSet != null;
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    return maxFieldSize;
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException {
    if (max < 0) {
      // Zero is allowed; only negative sizes are rejected.
      throw new SQLException("The maximum field size must not be negative.");
    }
    maxFieldSize = max;
  }

  @Override
  public int getMaxRows() throws SQLException {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw new SQLException("The maximum number of rows must not be negative.");
    }
    maxRows = max;
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException {
    // Only checks that the statement is open; the flag is not stored.
    checkOpen();
  }

  @Override
  public int getQueryTimeout() throws SQLException {
    return queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    if (seconds < 0) {
      throw new SQLException("The query timeout must not be negative.");
    }
    queryTimeout = seconds;
  }

  @Override
  public void cancel() throws SQLException {
    throw new SQLFeatureNotSupportedException("A running statement cannot be cancelled.");
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    checkOpen();
    // No warnings are kept, so an open statement always answers null.
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException {
    checkOpen();
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    // Only FETCH_FORWARD is accepted; nothing is stored, since getFetchDirection always returns
    // it.
    if (direction != ResultSet.FETCH_FORWARD) {
      throw new SQLFeatureNotSupportedException("Result sets are read forward only.");
    }
  }

  @Override
  public int getFetchDirection() throws SQLException {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0) {
      throw new SQLException("The fetch size must not be negative.");
    }
    // Passed to the engine on each run; 0 is allowed.
    fetchSize = rows;
  }

  @Override
  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    return resultSetConcurrency;
  }

  @Override
  public int getResultSetType() throws SQLException {
    return resultSetType;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return resultSetHoldability;
  }

  @Override
  public Connection getConnection() throws SQLException {
    checkOpen();
    return context.getJdbcConnection();
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    checkOpen();
    this.poolable = poolable;
  }

  @Override
  public boolean isPoolable() throws SQLException {
    checkOpen();
    return poolable;
  }

  @Override
  public void closeOnCompletion() throws SQLException {
    checkOpen();
    closeOnCompletion = true;
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    checkOpen();
    return closeOnCompletion;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return DriverUtils.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    // True when this statement is an instance of iface.
    return iface.isInstance(this);
  }
}
