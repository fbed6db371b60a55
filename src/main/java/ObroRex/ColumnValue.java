package ObroRex;

/**
 * One side of a comparison a request filter takes: the column (metadata) or the value, as text
 * (rawValue keeps the text as written; a list has its values).
 */
public class ColumnValue implements Datum {
  public RuntimeColumn metadata;
  public String value;
  public String rawValue;
  /**
   * The value is SINGLE until setValues makes it a list.
   */
  private ConnectionUtil.ValueKind kind = ConnectionUtil.ValueKind.SINGLE;
  private String[] values;

  /** The column of the column side. */
  public RuntimeColumn getColumn() {
    return metadata;
  }

  public ConfigNode getColumnNode() {
    // This throws ClassCastException when metadata is not a ConfigNode.
    return (ConfigNode) metadata;
  }

  /** The column's name on the column side, else the value. */
  public String getText() {
    return metadata != null ? metadata.getName() : value;
  }

  public ColumnValue() {
  }

  /** A value read from a column of the given JDBC type, kept as its text. */
  public ColumnValue(Object value, int sqlType, Object format) {
    // A null value stays null. sqlType and format do not affect the text.
    this.value = value == null ? null : new ValueConverter().toStringValue(value, null);
    this.rawValue = this.value;
  }

  @Override
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public ConnectionUtil.ValueKind getKind() {
    return kind;
  }

  public String[] getValues() {
    return values;
  }

  /** Makes the value a list. */
  public void setValues(String[] values) {
    // The array is kept as given, not copied.
    this.values = values;
    this.kind = ConnectionUtil.ValueKind.LIST;
    // An empty list leaves value null. Otherwise readers of a single value see the first item.
    this.value = values.length == 0 ? null : values[0];
    this.rawValue = value;
  }
}
