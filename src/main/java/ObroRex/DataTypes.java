package ObroRex;

import java.sql.Types;

/**
 * The data type names of the definition files.
 */
public class DataTypes {
  /** The definition's name of a JDBC type code. */
  public static String nameOf(int sqlType) {
    switch (sqlType) {
    case Types.INTEGER: return "integer";
    case Types.BIGINT: return "long";
    case Types.DOUBLE: case Types.FLOAT: return "double";
    case Types.DECIMAL: return "decimal";
    case Types.BOOLEAN: case Types.BIT: return "bool";
    case Types.DATE: return "date";
    case Types.TIMESTAMP: return "datetime";
    default: return "string";
    }
  }
}
