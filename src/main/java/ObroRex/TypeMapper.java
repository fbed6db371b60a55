package ObroRex;

import java.sql.Types;

/**
 * JDBC type codes and the SQL type names a created table's columns are written with.
 */
public class TypeMapper {
  /** The type a column of the JDBC type is created with. */
  public static int mapType(int sqlType) {
    // This goes through the type name, so codes that share a name map alike, e.g. NUMERIC and
    // DECIMAL.
    return SqlHelper.typeCode(typeName(sqlType));
  }

  /** The SQL type name of a JDBC type code. */
  public static String typeName(int sqlType) {
    switch (sqlType) {
    case Types.INTEGER: return "INTEGER";
    case Types.BIGINT: return "BIGINT";
    case Types.SMALLINT: return "SMALLINT";
    case Types.TINYINT: return "TINYINT";
    case Types.DECIMAL: case Types.NUMERIC: return "DECIMAL";
    case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "DOUBLE";
    case Types.BIT: case Types.BOOLEAN: return "BOOLEAN";
    case Types.DATE: return "DATE";
    case Types.TIME: return "TIME";
    case Types.TIMESTAMP: return "TIMESTAMP";
    case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "VARBINARY";
    // Every code not listed, including CHAR and CLOB, is created as VARCHAR.
    default: return "VARCHAR";
    }
  }
}
