package ObroRex;

import java.sql.Types;
import java.util.Map;

/**
 * A column as the engine and the JDBC classes see it: position, catalog, schema, table, name, SQL
 * type (java.sql.Types), size, display size, scale, flags and attributes. A column is a pseudo
 * column when flagged or when its {@code info:type} is {@code input}.
 */
public class RuntimeColumn extends MetadataItem {
  protected int index;
  protected String catalog;
  protected String schema;
  protected String table;
  protected String name;
  protected int type;
  protected int length;
  protected int displaySize;
  protected int scale;
  protected boolean key;
  protected boolean autoIncrement;
  protected boolean readOnly;
  protected boolean nullable;
  protected boolean pseudoColumn;
  protected boolean hidden;
  protected boolean caseSensitive;
  protected Object description;
  protected Object defaultValue;

  public RuntimeColumn(int index, String catalog, String schema, String table, String name, int type, int length,
      int displaySize, int scale, boolean key, boolean autoIncrement, boolean readOnly, boolean nullable,
      boolean pseudoColumn, boolean hidden, boolean caseSensitive, Object description, Object defaultValue,
      Object properties) {
    this.index = index;
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.name = name;
    this.type = type;
    this.length = length;
    this.displaySize = displaySize;
    this.scale = scale;
    this.key = key;
    this.autoIncrement = autoIncrement;
    this.readOnly = readOnly;
    this.nullable = nullable;
    this.pseudoColumn = pseudoColumn;
    this.hidden = hidden;
    this.caseSensitive = caseSensitive;
    this.description = description;
    this.defaultValue = defaultValue;
    // Only a Map supplies attributes; any other properties object is ignored.
    if (properties instanceof Map) {
      putProperties((Map<String, ?>) properties);
    }
  }

  /** A nullable column of the given type and length. */
  public RuntimeColumn(String name, int type, int length) {
    // Display size equals length. The column is nullable and is neither key nor read-only.
    this(0, null, null, null, name, type, length, length, 0, false, false, false, true, false, false, false, null,
        null, null);
  }

  /** A nullable VARCHAR column of the table (which may be null). */
  public RuntimeColumn(String name, String table) {
    // 2000 is both the length and the display size of a VARCHAR made here.
    this(0, null, null, table, name, Types.VARCHAR, 2000, 2000, 0, false, false, false, true, false, false, false,
        null, null, null);
  }

  /** A copy of the column at another position. */
  public RuntimeColumn(int index, RuntimeColumn c) {
    // The attributes pass through the same Map check as in the main constructor.
    this(index, c.catalog, c.schema, c.table, c.name, c.type, c.length, c.displaySize, c.scale, c.key,
        c.autoIncrement, c.readOnly, c.nullable, c.pseudoColumn, c.hidden, c.caseSensitive, c.description,
        c.defaultValue, c.properties);
  }

  /** A copy of the column with the given attributes set (a null value removes one). */
  public static FieldDefinition withProperties(RuntimeColumn column, Map<String, ?> values) {
    FieldDefinition copy = new FieldDefinition(column);
    copy.putProperties(values);
    return copy;
  }

  public static FieldDefinition withAttributes(RuntimeColumn column, Map<String, ?> values) {
    return withProperties(column, values);
  }

  public int getIndex() {
    return index;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getTableName() {
    return table;
  }

  public String getTable() {
    return table;
  }

  public String getName() {
    return name;
  }

  public String getColumnName() {
    return name;
  }

  public String getColumn() {
    return name;
  }

  /** The key a cursor finds this column's value by: its name. */
  public String getKey() {
    return name;
  }

  public String getVariable(String attribute) {
    return getProperty(attribute);
  }

  public int getType() {
    return type;
  }

  public int getDataType() {
    return type;
  }

  public int getSqlType() {
    return type;
  }

  public int getLength() {
    return length;
  }

  public int getDisplaySize() {
    return displaySize;
  }

  public int getScale() {
    return scale;
  }

  public boolean isKey() {
    return key;
  }

  public boolean isPrimaryKey() {
    return key;
  }

  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isPseudoColumn() {
    // Either the flag or an info:type of "input" (any case) makes a pseudo column;
    // SchemaContextProvider sets both for IsPseudoColumn.
    return pseudoColumn || "input".equalsIgnoreCase(getProperty("info:type"));
  }

  public boolean isHidden() {
    // An other:ishidden attribute of "true" (any case) hides the column even when the flag is
    // false.
    return hidden || "true".equalsIgnoreCase(getProperty("other:ishidden"));
  }

  /** Whether the column belongs in a result row: it is no pseudo column. */
  public boolean isIncluded() {
    // Pseudo columns are left out of result rows.
    return !isPseudoColumn();
  }

  /** Whether the column is listed to users: it is not hidden. */
  public boolean isExposed() {
    return !isHidden();
  }

  public Object getDescription() {
    return description;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  @Override
  public String toString() {
    // Just the name, so a column prints as its name in lists and messages.
    return name;
  }
}
