package ObroRex;

/**
 * A column of CREATE TABLE: its name, type as written ({@code dataType}, {@code precision},
 * {@code scale}) and as JDBC reads it ({@code type}, {@code size}), key and null flags.
 */
public class ColumnDefinition {
  public String name;
  public String dataType;
  /**
   * Precision and scale are kept as the text written in the statement.
   */
  public String precision;
  public String scale;
  public boolean nullable = true;
  public boolean primaryKey;
  public String extra = "";
  public String defaultValue;
  /**
   * The JDBC type code and size, as distinct from the written type.
   */
  public int type;
  public int size;

  public ColumnDefinition() {
  }

  /**
   * A column as a tree node describes it. Its name, type, size and JDBC nullability (1 = nullable)
   * are kept; the label, format and the remaining flags have no field here.
   */
  public ColumnDefinition(int ordinal, String catalog, String schema, String name, String label, String typeName,
      String format, int size, int scale, int nullable, int precision, int radix, boolean autoIncrement,
      boolean caseSensitive, boolean currency, boolean searchable, boolean signed, boolean readOnly,
      boolean writable, Object defaultValue, Object table, Object source) {
    // Type, precision, scale and primaryKey are not set from the arguments and keep their
    // defaults.
    this.name = name;
    this.dataType = typeName;
    this.size = size;
    // JDBC gives 0 (no nulls), 1 (nullable) and 2 (unknown). Both 0 and 2 become false here.
    this.nullable = nullable == 1;
  }

  public String getTypeName() {
    return dataType;
  }
}
