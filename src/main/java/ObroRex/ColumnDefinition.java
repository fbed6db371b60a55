package ObroRex;

/**
 * A column of CREATE TABLE: its name, type as written ({@code dataType}, {@code precision},
 * {@code scale}) and as JDBC reads it ({@code type}, {@code size}), key and null flags.
 */
public class ColumnDefinition {
  public String name;
  public String dataType;
  public String precision;
  public String scale;
  public boolean nullable = true;
  public boolean primaryKey;
  public String extra = "";
  public String defaultValue;
  public int type;
  public int size;

  public String getTypeName() {
    return dataType;
  }
}
