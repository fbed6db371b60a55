package ObroRex;

import cdata.jdbc.github.GitHubConnection;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Base of the driver's result sets: a forward-only, read-only view of a ResultCursor. Values are
 * converted on reading; text converts to numbers, booleans, dates and times by its usual form.
 */
public abstract class ResultSetBase implements ResultSet {
  protected final ResultCursor cursor;
  protected final DriverConnectionContext context;
  private StatementBase statement;
  private RuntimeColumn[] columns;
  /**
   * The number of rows stepped onto, counted from 1; 0 means next() has not yet returned true. It
   * keeps the last row number after the end, which lets isAfterLast tell an exhausted result from
   * an empty one.
   */
  private int row;
  private boolean afterLast;
  private boolean closed;
  /**
   * Set only by value(), so it describes the last value read through value(). Getters that turn
   * SQL NULL into 0 or false rely on it to let callers see the NULL.
   */
  private boolean wasNull;

  protected ResultSetBase(ResultCursor cursor, DriverConnectionContext context) throws SQLException {
    this.cursor = cursor;
    this.context = context;
  }

  /** The statement that produced the result; it is told when the result set closes. */
  public void setStatement(StatementBase statement) {
    this.statement = statement;
  }

  /**
   * Columns are fetched from the cursor on first use and kept for the life of the result set.
   */
  protected RuntimeColumn[] columns() throws SQLException {
    if (columns == null) {
      try {
        columns = cursor.getColumns();
      } catch (Exception e) {
        throw DriverUtils.toSQLException(e);
      }
    }
    return columns;
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      // SQLSTATE HY010 is the function sequence error, used for any use after close.
      throw new SQLException("The result set is closed.", "HY010");
    }
  }

  /** The value of the column (1-based) of the current row. */
  protected Object value(int column) throws SQLException {
    checkOpen();
    // No current row: either next() has not returned true yet, or it has already returned false.
    // SQLSTATE 24000 is the invalid cursor state.
    if (row == 0 || afterLast) {
      throw new SQLException("The result set is not on a row.", "24000");
    }
    // JDBC columns count from 1 and the cursor counts from 0, so column 1 reads cursor index 0.
    // The check runs before the cursor is asked.
    if (column < 1 || column > columns().length) {
      throw new SQLException("The column index " + column + " is out of range: the result has " + columns().length
          + " columns.", "07009");
    }
    try {
      Object v = cursor.getValue(column - 1);
      // Set only when the read succeeds; a failing read leaves the previous flag in place.
      wasNull = v == null;
      return v;
    } catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    }
  }

  /**
   * SQLSTATE 22018 marks a value that cannot be cast to the requested type.
   */
  private static SQLException conversion(Object v, String type) {
    return new SQLException("The value '" + v + "' cannot be read as " + type + ".", "22018");
  }

  private static SQLException readOnly() {
    return new SQLFeatureNotSupportedException("The result set is read-only; change data with UPDATE, INSERT or"
        + " DELETE.");
  }

  private static SQLException forwardOnly() {
    return new SQLFeatureNotSupportedException("The result set is read forward only.");
  }

  @Override
  public boolean next() throws SQLException {
    checkOpen();
    // Once the cursor has reported the end, it is never asked again. Later calls return false
    // without touching the cursor.
    if (afterLast) {
      return false;
    }
    try {
      // Despite its name, cursor.isLast() steps onto the next row; a true result means there is a
      // row to read. The row count is raised only after a successful step.
      if (cursor.isLast()) {
        row++;
        return true;
      }
    } catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    }
    afterLast = true;
    return false;
  }

  @Override
  public void close() throws SQLException {
    if (closed) {
      return;
    }
    // The flag is set before the cursor closes, so a close that throws still leaves the result set
    // closed, and a second close() returns at once. The finally block tells the statement even
    // when cursor.close() throws.
    closed = true;
    try {
      cursor.close();
    } catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    } finally {
      if (statement != null) {
        statement.resultClosed(this);
      }
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  @Override
  public int findColumn(String label) throws SQLException {
    checkOpen();
    RuntimeColumn[] cs = columns();
    for (int i = 0; i < cs.length; i++) {
      // Matches on getName(), ignoring case, and the first match wins.
      // ResultCursor.getValue(String) matches on getKey() instead, so the two lookups can
      // disagree.
      if (cs[i].getName() != null && cs[i].getName().equalsIgnoreCase(label)) {
        return i + 1;
      }
    }
    // SQLSTATE 42S22 means the column was not found. Every by-label getter fails here before any
    // value is read.
    throw new SQLException("The result has no column '" + label + "'.", "42S22");
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    return GitHubConnection.createResultSetMetaData(context, columns(), null);
  }

  @Override
  public String getString(int column) throws SQLException {
    Object v = value(column);
    // Bytes are decoded as UTF-8. Invalid sequences become replacement characters instead of
    // failing.
    if (v instanceof byte[]) {
      return new String((byte[]) v, StandardCharsets.UTF_8);
    }
    if (v instanceof BigDecimal) {
      // toPlainString avoids exponent form: a BigDecimal of 1E+3 reads as "1000".
      return ((BigDecimal) v).toPlainString();
    }
    return v == null ? null : v.toString();
  }

  @Override
  public String getNString(int column) throws SQLException {
    return getString(column);
  }

  @Override
  public boolean getBoolean(int column) throws SQLException {
    Object v = value(column);
    if (v == null) {
      // SQL NULL reads as false; wasNull() tells it apart from a stored false.
      return false;
    }
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      // Any nonzero number is true, including 0.5.
      return ((Number) v).doubleValue() != 0;
    }
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) {
      return true;
    }
    // Blank text reads as false. Any other text fails with 22018.
    if (s.equalsIgnoreCase("false") || s.equals("0") || s.isEmpty()) {
      return false;
    }
    throw conversion(v, "BOOLEAN");
  }

  private BigDecimal number(int column, String type) throws SQLException {
    Object v = value(column);
    if (v == null) {
      return null;
    }
    if (v instanceof BigDecimal) {
      return (BigDecimal) v;
    }
    if (v instanceof Boolean) {
      // A boolean reads as 1 or 0 in every numeric getter.
      return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    try {
      // Numbers are converted through toString() and text is trimmed first. A Double of NaN or
      // Infinity gives text that BigDecimal rejects, so it fails with 22018 like any unparsable
      // text.
      return v instanceof Number ? new BigDecimal(v.toString()) : new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      throw conversion(v, type);
    }
  }

  @Override
  public byte getByte(int column) throws SQLException {
    BigDecimal n = number(column, "TINYINT");
    // Narrowing drops the fraction and keeps only the low-order bits, with no range check. 2.9
    // reads as 2, and 300 reads as 44 (300 - 256).
    return n == null ? 0 : n.byteValue();
  }

  @Override
  public short getShort(int column) throws SQLException {
    BigDecimal n = number(column, "SMALLINT");
    return n == null ? 0 : n.shortValue();
  }

  @Override
  public int getInt(int column) throws SQLException {
    BigDecimal n = number(column, "INTEGER");
    // The fraction is truncated toward zero, so -2.9 reads as -2. 2147483648 wraps to -2147483648.
    return n == null ? 0 : n.intValue();
  }

  @Override
  public long getLong(int column) throws SQLException {
    BigDecimal n = number(column, "BIGINT");
    return n == null ? 0 : n.longValue();
  }

  @Override
  public float getFloat(int column) throws SQLException {
    BigDecimal n = number(column, "REAL");
    // Converts from the exact decimal; digits beyond float precision are lost.
    return n == null ? 0 : n.floatValue();
  }

  @Override
  public double getDouble(int column) throws SQLException {
    BigDecimal n = number(column, "DOUBLE");
    return n == null ? 0 : n.doubleValue();
  }

  @Override
  public BigDecimal getBigDecimal(int column) throws SQLException {
    return number(column, "DECIMAL");
  }

  @Override
  public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
    BigDecimal n = number(column, "DECIMAL");
    // HALF_UP rounding: 2.345 at scale 2 gives 2.35, and 2.344 gives 2.34.
    return n == null ? null : n.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  public byte[] getBytes(int column) throws SQLException {
    Object v = value(column);
    // Values that are not bytes become the UTF-8 bytes of toString(). A BigDecimal here keeps
    // toString's form, unlike getString.
    return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public Timestamp getTimestamp(int column) throws SQLException {
    Object v = value(column);
    if (v == null || v instanceof Timestamp) {
      return (Timestamp) v;
    }
    if (v instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) v).getTime());
    }
    // Replacing 'T' with a space lets ISO text such as yyyy-mm-ddThh:mm:ss parse with
    // Timestamp.valueOf, which needs a space.
    String s = v.toString().trim().replace('T', ' ');
    try {
      if (s.endsWith("Z")) {
        // Text ending in Z is parsed from the untrimmed-of-T original, because Instant.parse needs
        // the 'T'. It yields that UTC instant, while other text is read in the JVM's default zone.
        return Timestamp.from(java.time.Instant.parse(v.toString().trim()));
      }
      // Ten characters is a bare yyyy-mm-dd date, padded to midnight. Any other unreadable form
      // throws IllegalArgumentException, which becomes 22018.
      return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
    } catch (RuntimeException e) {
      throw conversion(v, "TIMESTAMP");
    }
  }

  @Override
  public Date getDate(int column) throws SQLException {
    Object v = value(column);
    if (v == null || v instanceof Date) {
      return (Date) v;
    }
    // Other values go through getTimestamp, which reads the column a second time. Only the local
    // date part is kept and the time is dropped.
    return Date.valueOf(getTimestamp(column).toLocalDateTime().toLocalDate());
  }

  @Override
  public Time getTime(int column) throws SQLException {
    Object v = value(column);
    if (v == null || v instanceof Time) {
      return (Time) v;
    }
    // Bare clock text is read directly. A value of 5 characters or fewer has no seconds, so "9:30"
    // becomes "9:30:00".
    if (!(v instanceof java.util.Date) && v.toString().trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
      String s = v.toString().trim();
      return Time.valueOf(s.length() <= 5 ? s + ":00" : s);
    }
    // Other values go through getTimestamp, and only the local time of day is kept.
    return Time.valueOf(getTimestamp(column).toLocalDateTime().toLocalTime());
  }

  @Override
  public Date getDate(int column, Calendar calendar) throws SQLException {
    // The Calendar is ignored, so values are not shifted to its zone; the same holds for the time
    // and timestamp overloads.
    return getDate(column);
  }

  @Override
  public Time getTime(int column, Calendar calendar) throws SQLException {
    return getTime(column);
  }

  @Override
  public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException {
    return getTimestamp(column);
  }

  @Override
  public Object getObject(int column) throws SQLException {
    return value(column);
  }

  @Override
  public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
    return value(column);
  }

  @Override
  public <T> T getObject(int column, Class<T> type) throws SQLException {
    Object v;
    if (type == String.class) {
      v = getString(column);
    } else if (type == Integer.class) {
      v = getInt(column);
    } else if (type == Long.class) {
      v = getLong(column);
    } else if (type == Double.class) {
      v = getDouble(column);
    } else if (type == Boolean.class) {
      v = getBoolean(column);
    } else if (type == BigDecimal.class) {
      v = getBigDecimal(column);
    } else if (type == Timestamp.class) {
      v = getTimestamp(column);
    } else if (type == Date.class) {
      v = getDate(column);
    } else if (type == Time.class) {
      v = getTime(column);
    } else if (type == byte[].class) {
      v = getBytes(column);
    } else {
      v = value(column);
    }
    // Every branch above reads through value(), so wasNull reflects this read. For example,
    // getObject(c, Integer.class) on SQL NULL returns null rather than the 0 from getInt.
    if (wasNull) {
      return null;
    }
    // A type not listed above gets the raw value, which must already be an instance of that type.
    // For example, asking for Float.class when the cursor holds a Double throws 22018.
    if (!type.isInstance(v)) {
      throw conversion(v, type.getSimpleName());
    }
    return type.cast(v);
  }

  @Override
  public InputStream getAsciiStream(int column) throws SQLException {
    // The ASCII and Unicode streams both carry the same UTF-8 bytes as the binary stream.
    return getBinaryStream(column);
  }

  @Override
  public InputStream getUnicodeStream(int column) throws SQLException {
    return getBinaryStream(column);
  }

  @Override
  public InputStream getBinaryStream(int column) throws SQLException {
    byte[] b = getBytes(column);
    return b == null ? null : new ByteArrayInputStream(b);
  }

  @Override
  public Reader getCharacterStream(int column) throws SQLException {
    String s = getString(column);
    return s == null ? null : new StringReader(s);
  }

  @Override
  public Reader getNCharacterStream(int column) throws SQLException {
    return getCharacterStream(column);
  }

  @Override
  public URL getURL(int column) throws SQLException {
    String s = getString(column);
    try {
      return s == null ? null : new URL(s);
    } catch (MalformedURLException e) {
      throw conversion(s, "URL");
    }
  }

  private static SQLException unsupportedType(String type) {
    // The message points to getString and getBytes, which read any value.
    return new SQLFeatureNotSupportedException(type + " values are not supported; read the value as text or bytes.");
  }

  @Override
  public Ref getRef(int column) throws SQLException {
    throw unsupportedType("REF");
  }

  @Override
  public Blob getBlob(int column) throws SQLException {
    throw unsupportedType("BLOB");
  }

  @Override
  public Clob getClob(int column) throws SQLException {
    throw unsupportedType("CLOB");
  }

  @Override
  public NClob getNClob(int column) throws SQLException {
    throw unsupportedType("NCLOB");
  }

  @Override
  public Array getArray(int column) throws SQLException {
    throw unsupportedType("ARRAY");
  }

  @Override
  public RowId getRowId(int column) throws SQLException {
    throw unsupportedType("ROWID");
  }

  @Override
  public SQLXML getSQLXML(int column) throws SQLException {
    throw unsupportedType("SQLXML");
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    checkOpen();
    // No warnings are ever collected, so this always returns null while open.
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException {
    checkOpen();
  }

  @Override
  public String getCursorName() throws SQLException {
    throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    checkOpen();
    // Once next() has returned false on an empty result, this turns false even though no row was
    // ever read.
    return row == 0 && !afterLast;
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    checkOpen();
    // Requires at least one row read, so an empty result is never after last.
    return afterLast && row > 0;
  }

  @Override
  public boolean isFirst() throws SQLException {
    checkOpen();
    return row == 1 && !afterLast;
  }

  /** Known only when the cursor knows its row count. */
  @Override
  public boolean isLast() throws SQLException {
    checkOpen();
    try {
      // A count below 0 means the cursor cannot tell in advance. The SQLException catch rethrows
      // that error as is, so toSQLException does not wrap it again.
      int count = cursor.getRowCount();
      if (count < 0) {
        throw new SQLFeatureNotSupportedException("The result does not know its row count before it is read.");
      }
      // Compares the rows stepped so far with the cursor's count. An empty result is never on its
      // last row.
      return !afterLast && row > 0 && row == count;
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    }
  }

  @Override
  public void beforeFirst() throws SQLException {
    throw forwardOnly();
  }

  @Override
  public void afterLast() throws SQLException {
    throw forwardOnly();
  }

  @Override
  public boolean first() throws SQLException {
    throw forwardOnly();
  }

  @Override
  public boolean last() throws SQLException {
    throw forwardOnly();
  }

  @Override
  public boolean absolute(int row) throws SQLException {
    throw forwardOnly();
  }

  @Override
  public boolean relative(int rows) throws SQLException {
    throw forwardOnly();
  }

  @Override
  public boolean previous() throws SQLException {
    throw forwardOnly();
  }

  @Override
  public int getRow() throws SQLException {
    checkOpen();
    // Past the end there is no current row, so the row number reads 0.
    return afterLast ? 0 : row;
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    // Only forward fetching is accepted; any other direction throws.
    if (direction != FETCH_FORWARD) {
      throw forwardOnly();
    }
  }

  @Override
  public int getFetchDirection() throws SQLException {
    return FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    // The fetch size is accepted and not kept; getFetchSize always reports 0.
    checkOpen();
  }

  @Override
  public int getFetchSize() throws SQLException {
    return 0;
  }

  @Override
  public int getType() throws SQLException {
    return TYPE_FORWARD_ONLY;
  }

  @Override
  public int getConcurrency() throws SQLException {
    return CONCUR_READ_ONLY;
  }

  @Override
  public int getHoldability() throws SQLException {
    return HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public Statement getStatement() throws SQLException {
    // Null until setStatement is called.
    return statement;
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    return false;
  }

  @Override
  public boolean rowInserted() throws SQLException {
    return false;
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    return false;
  }

  @Override
  public void insertRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public void deleteRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public void refreshRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public void cancelRowUpdates() throws SQLException {
    throw readOnly();
  }

  @Override
  public void moveToInsertRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public void moveToCurrentRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return DriverUtils.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    // True only for types this object itself implements.
    return iface.isInstance(this);
  }

  @Override
  public String getString(String label) throws SQLException {
    return getString(findColumn(label));
  }

  @Override
  public boolean getBoolean(String label) throws SQLException {
    return getBoolean(findColumn(label));
  }

  @Override
  public byte getByte(String label) throws SQLException {
    return getByte(findColumn(label));
  }

  @Override
  public short getShort(String label) throws SQLException {
    return getShort(findColumn(label));
  }

  @Override
  public int getInt(String label) throws SQLException {
    return getInt(findColumn(label));
  }

  @Override
  public long getLong(String label) throws SQLException {
    return getLong(findColumn(label));
  }

  @Override
  public float getFloat(String label) throws SQLException {
    return getFloat(findColumn(label));
  }

  @Override
  public double getDouble(String label) throws SQLException {
    return getDouble(findColumn(label));
  }

  @Override
  public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
    return getBigDecimal(findColumn(label), scale);
  }

  @Override
  public byte[] getBytes(String label) throws SQLException {
    return getBytes(findColumn(label));
  }

  @Override
  public Date getDate(String label) throws SQLException {
    return getDate(findColumn(label));
  }

  @Override
  public Time getTime(String label) throws SQLException {
    return getTime(findColumn(label));
  }

  @Override
  public Timestamp getTimestamp(String label) throws SQLException {
    return getTimestamp(findColumn(label));
  }

  @Override
  public InputStream getAsciiStream(String label) throws SQLException {
    return getAsciiStream(findColumn(label));
  }

  @Override
  public InputStream getUnicodeStream(String label) throws SQLException {
    return getUnicodeStream(findColumn(label));
  }

  @Override
  public InputStream getBinaryStream(String label) throws SQLException {
    return getBinaryStream(findColumn(label));
  }

  @Override
  public Object getObject(String label) throws SQLException {
    return getObject(findColumn(label));
  }

  @Override
  public Reader getCharacterStream(String label) throws SQLException {
    return getCharacterStream(findColumn(label));
  }

  @Override
  public BigDecimal getBigDecimal(String label) throws SQLException {
    return getBigDecimal(findColumn(label));
  }

  @Override
  public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
    return getObject(findColumn(label), map);
  }

  @Override
  public Ref getRef(String label) throws SQLException {
    return getRef(findColumn(label));
  }

  @Override
  public Blob getBlob(String label) throws SQLException {
    return getBlob(findColumn(label));
  }

  @Override
  public Clob getClob(String label) throws SQLException {
    return getClob(findColumn(label));
  }

  @Override
  public Array getArray(String label) throws SQLException {
    return getArray(findColumn(label));
  }

  @Override
  public Date getDate(String label, Calendar calendar) throws SQLException {
    return getDate(findColumn(label), calendar);
  }

  @Override
  public Time getTime(String label, Calendar calendar) throws SQLException {
    return getTime(findColumn(label), calendar);
  }

  @Override
  public Timestamp getTimestamp(String label, Calendar calendar) throws SQLException {
    return getTimestamp(findColumn(label), calendar);
  }

  @Override
  public URL getURL(String label) throws SQLException {
    return getURL(findColumn(label));
  }

  @Override
  public RowId getRowId(String label) throws SQLException {
    return getRowId(findColumn(label));
  }

  @Override
  public NClob getNClob(String label) throws SQLException {
    return getNClob(findColumn(label));
  }

  @Override
  public SQLXML getSQLXML(String label) throws SQLException {
    return getSQLXML(findColumn(label));
  }

  @Override
  public String getNString(String label) throws SQLException {
    return getNString(findColumn(label));
  }

  @Override
  public Reader getNCharacterStream(String label) throws SQLException {
    return getNCharacterStream(findColumn(label));
  }

  @Override
  public <T> T getObject(String label, Class<T> type) throws SQLException {
    return getObject(findColumn(label), type);
  }

  @Override
  public void updateNull(int column) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBoolean(int column, boolean x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateByte(int column, byte x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateShort(int column, short x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateInt(int column, int x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateLong(int column, long x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateFloat(int column, float x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateDouble(int column, double x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateString(int column, String x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBytes(int column, byte[] x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateDate(int column, Date x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateTime(int column, Time x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateTimestamp(int column, Timestamp x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateObject(int column, Object x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNull(String column) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBoolean(String column, boolean x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateByte(String column, byte x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateShort(String column, short x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateInt(String column, int x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateLong(String column, long x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateFloat(String column, float x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateDouble(String column, double x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBigDecimal(String column, BigDecimal x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateString(String column, String x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBytes(String column, byte[] x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateDate(String column, Date x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateTime(String column, Time x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateTimestamp(String column, Timestamp x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(String column, InputStream x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(String column, InputStream x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(String column, Reader x, int length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateObject(String column, Object x, int scaleOrLength) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateObject(String column, Object x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateRow() throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateRef(int column, Ref x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateRef(String column, Ref x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(int column, Blob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(String column, Blob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(int column, Clob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(String column, Clob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateArray(int column, Array x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateArray(String column, Array x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateRowId(int column, RowId x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateRowId(String column, RowId x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNString(int column, String x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNString(String column, String x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(int column, NClob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(String column, NClob x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateSQLXML(int column, SQLXML x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateSQLXML(String column, SQLXML x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNCharacterStream(String column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(String column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(String column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(String column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(int column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(String column, InputStream x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(int column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(String column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(int column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(String column, Reader x, long length) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNCharacterStream(int column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNCharacterStream(String column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(int column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(int column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(int column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateAsciiStream(String column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBinaryStream(String column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateCharacterStream(String column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(int column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateBlob(String column, InputStream x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(int column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateClob(String column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(int column, Reader x) throws SQLException {
    throw readOnly();
  }

  @Override
  public void updateNClob(String column, Reader x) throws SQLException {
    throw readOnly();
  }
}
