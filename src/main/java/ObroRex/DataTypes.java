package ObroRex;

import java.sql.Types;

/**
 * The data type names of the definition files.
 */
public class DataTypes {
  public static final int STRING = Types.VARCHAR;
  public static final int INTEGER = Types.INTEGER;
  public static final int BOOLEAN = Types.BOOLEAN;

  /** The type a GraphQL argument type (such as Int!, [ID!]!) takes values of: INTEGER, BOOLEAN or STRING. */
  public static int ofArgumentType(String argumentType) {
    // Brackets and ! are stripped, so [Int!]! and Int both give INTEGER; null gives STRING.
    String base = argumentType == null ? "" : argumentType.replace("[", "").replace("]", "").replace("!", "").trim();
    // Case-sensitive: "int" or "boolean" give STRING.
    return base.equals("Int") ? INTEGER : base.equals("Boolean") ? BOOLEAN : STRING;
  }

  /** Whether the GraphQL type's values are written as quoted text (scalars other than numbers and booleans). */
  public static boolean isTextType(String base) {
    return StringUtil.isOneOf(new String[] {"String", "ID", "DateTime", "Date", "GitTimestamp", "URI", "HTML", "GitObjectID",
        "GitRefname", "GitSSHRemote", "Base64String", "PreciseDateTime", "X509Certificate"}, base);
  }

  /** The GraphQL argument type of values of the JDBC type. */
  public static String argumentTypeOf(int sqlType) {
    switch (sqlType) {
    // BIGINT falls to String: GraphQL's Int holds only 32 bits.
    case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "Int";
    case Types.BOOLEAN: case Types.BIT: return "Boolean";
    default: return "String";
    }
  }

  /** The definition's name of a JDBC type code. */
  public static String nameOf(int sqlType) {
    switch (sqlType) {
    case Types.INTEGER: return "integer";
    case Types.BIGINT: return "long";
    // FLOAT and DOUBLE share the name double.
    case Types.DOUBLE: case Types.FLOAT: return "double";
    case Types.DECIMAL: return "decimal";
    case Types.BOOLEAN: case Types.BIT: return "bool";
    case Types.DATE: return "date";
    case Types.TIMESTAMP: return "datetime";
    default: return "string";
    }
  }
}
