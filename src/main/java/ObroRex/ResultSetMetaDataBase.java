/*
 * Answers JDBC ResultSetMetaData calls from an array of RuntimeColumn, where JDBC column n is
 * array element n-1. Every per-column method goes through column() first, so any index outside
 * 1..count throws the same SQLException, even for the answers that are fixed here. The static
 * helpers turn a java.sql.Types code into a type name or a Java class name and tell whether the
 * type is a signed number.
 */
package ObroRex;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Base of the result set metadata: read from the result's columns. Columns are searchable and
 * read-only unless marked otherwise.
 */
public abstract class ResultSetMetaDataBase implements ResultSetMetaData {
  protected final DriverConnectionContext context;
  /**
   * In result order: JDBC column 1 is element 0. The array is kept as given, and its length is the
   * column count.
   */
  protected final RuntimeColumn[] columns;
  protected final ParentScope scope;

  protected ResultSetMetaDataBase(DriverConnectionContext context, RuntimeColumn[] columns, ParentScope scope)
      throws SQLException {
    this.context = context;
    this.columns = columns;
    this.scope = scope;
  }

  /** The name of the SQL type (java.sql.Types). */
  static String typeName(int type) {
    // JDBCType.valueOf throws IllegalArgumentException for a code that is no Types constant, so
    // such a code reads as "OTHER"; Types.VARCHAR gives "VARCHAR".
    try {
      return JDBCType.valueOf(type).getName();
    } catch (IllegalArgumentException e) {
      return "OTHER";
    }
  }

  /** The Java class of the values of the SQL type. */
  static String className(int type) {
    // TINYINT and SMALLINT report Integer and FLOAT reports Double. Every code not listed, such as
    // CHAR, VARCHAR or CLOB, reports String.
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.class.getName();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return Integer.class.getName();
      case Types.BIGINT:
        return Long.class.getName();
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.class.getName();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return java.math.BigDecimal.class.getName();
      case Types.DATE:
        return java.sql.Date.class.getName();
      case Types.TIME:
        return java.sql.Time.class.getName();
      case Types.TIMESTAMP:
        return java.sql.Timestamp.class.getName();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return byte[].class.getName();
      default:
        return String.class.getName();
    }
  }

  /** Whether values of the SQL type are signed numbers. */
  static boolean isNumeric(int type) {
    // BIT and BOOLEAN are not counted as numbers, so isSigned is false for them.
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  private RuntimeColumn column(int column) throws SQLException {
    // Indexes are 1-based. With 3 columns, 0 and 4 throw, and 2 returns columns[1]. "07009" is the
    // SQLState for an invalid descriptor index.
    if (column < 1 || column > columns.length) {
      throw new SQLException("The column index " + column + " is out of range: the result has " + columns.length
          + " columns.", "07009");
    }
    return columns[column - 1];
  }

  @Override
  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    return column(column).isAutoIncrement();
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    return column(column).isCaseSensitive();
  }

  @Override
  public boolean isSearchable(int column) throws SQLException {
    // The lookup is there only to reject a bad index, the same way the other calls do.
    column(column);
    return true;
  }

  @Override
  public boolean isCurrency(int column) throws SQLException {
    column(column);
    return false;
  }

  @Override
  public int isNullable(int column) throws SQLException {
    // Only columnNullable or columnNoNulls is returned, never columnNullableUnknown.
    return column(column).isNullable() ? columnNullable : columnNoNulls;
  }

  @Override
  public boolean isSigned(int column) throws SQLException {
    return isNumeric(column(column).getType());
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    return column(column).getDisplaySize();
  }

  @Override
  public String getColumnLabel(int column) throws SQLException {
    // No separate alias is held, so the label is the column name.
    return column(column).getName();
  }

  @Override
  public String getColumnName(int column) throws SQLException {
    return column(column).getName();
  }

  @Override
  public String getSchemaName(int column) throws SQLException {
    String s = column(column).getSchemaName();
    // A null schema is reported as "", the same as the table and catalog names below.
    return s == null ? "" : s;
  }

  @Override
  public int getPrecision(int column) throws SQLException {
    // Precision is the column's length.
    return column(column).getLength();
  }

  @Override
  public int getScale(int column) throws SQLException {
    return column(column).getScale();
  }

  @Override
  public String getTableName(int column) throws SQLException {
    String s = column(column).getTableName();
    return s == null ? "" : s;
  }

  @Override
  public String getCatalogName(int column) throws SQLException {
    String s = column(column).getCatalogName();
    return s == null ? "" : s;
  }

  @Override
  public int getColumnType(int column) throws SQLException {
    return column(column).getType();
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException {
    return typeName(column(column).getType());
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException {
    return column(column).isReadOnly();
  }

  @Override
  public boolean isWritable(int column) throws SQLException {
    // This is always the inverse of isReadOnly for the same column.
    return !column(column).isReadOnly();
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    // The index is checked, and the answer is false for every column.
    column(column);
    return false;
  }

  @Override
  public String getColumnClassName(int column) throws SQLException {
    return className(column(column).getType());
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return DriverUtils.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    // True only when this object itself implements iface; no wrapped object is checked.
    return iface.isInstance(this);
  }
}
