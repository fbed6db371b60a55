package ObroRex;

/**
 * The kind of a literal value.
 */
public enum ValueType {
  STRING, NUMBER, BOOLEAN, NULL;

  /** The JDBC type of the kind. */
  public int getTypeCode() {
    // Every kind not named here, STRING included, maps to VARCHAR; NUMBER becomes DECIMAL, which
    // convert maps back to NUMBER.
    return this == NUMBER ? java.sql.Types.DECIMAL : this == BOOLEAN ? java.sql.Types.BOOLEAN
        : this == NULL ? java.sql.Types.NULL : java.sql.Types.VARCHAR;
  }

  /** The kind of values of a JDBC type. */
  public static ValueType convert(int typeCode, ValueType current) {
    // The current kind is not read; codes not listed, such as date or binary types, become STRING.
    switch (typeCode) {
    case java.sql.Types.BOOLEAN: case java.sql.Types.BIT: return BOOLEAN;
    case java.sql.Types.NULL: return NULL;
    case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
    case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: case java.sql.Types.NUMERIC:
    case java.sql.Types.DECIMAL: return NUMBER;
    default: return STRING;
    }
  }
}
