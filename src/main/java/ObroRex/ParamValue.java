package ObroRex;

/**
 * One value a REST write sends: its column, where it came from, its text, and how it is sent
 * (other:&lt;op&gt;paramtype: BODY or URI_PATH) and where in the JSON body (other:&lt;op&gt;path,
 * whose {Column} placeholders take the row's values).
 */
public class ParamValue extends KeyEntry {
  private final QueryType operation;
  private String path;
  /**
   * -1 means unset; getValueType then falls back to the column's element type.
   */
  private int valueType = -1;
  private boolean multiValue;

  public ParamValue(QueryType operation, ValueLocation location, ConfigNode node, String value) {
    super(node, location, value);
    this.operation = operation;
  }

  public ConfigNode getNode() {
    return (ConfigNode) column;
  }

  public ValueLocation getLocation() {
    return (ValueLocation) type;
  }

  public String getRawValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /** Sets the JsonConstants value type the value is written as (RAW: JSON text as it is). */
  public void setValueType(int valueType) {
    this.valueType = valueType;
  }

  public String getParamType() {
    return column.getProperty(ApiQueryExecutor.getParamTypeKey(operation));
  }

  /** A value naming a #TEMP table whose rows are written under it. */
  public boolean isNested() {
    return "true".equalsIgnoreCase(column.getProperty("other:referencesTemporaryTable"));
  }

  /** Written once at its path, not as indexed elements. */
  public boolean isObject() {
    return !getPath().contains("[");
  }

  public boolean isMultiValue() {
    return multiValue;
  }

  public void setMultiValue(boolean multiValue) {
    this.multiValue = multiValue;
  }

  public int getValueType() {
    return valueType >= 0 ? valueType : getElementType();
  }

  /** The type of the column's values: boolean, number or string. */
  public int getElementType() {
    switch (column.getType()) {
    case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
      return JsonConstants.BOOLEAN;
    case java.sql.Types.INTEGER: case java.sql.Types.BIGINT: case java.sql.Types.SMALLINT: case java.sql.Types.DECIMAL:
    case java.sql.Types.DOUBLE: case java.sql.Types.FLOAT: case java.sql.Types.NUMERIC: case java.sql.Types.REAL:
      return JsonConstants.NUMBER;
    default:
      return JsonConstants.STRING;
    }
  }

  /** Sets the path; JsonConstants.ARRAY is appended to it instead. */
  public void setPath(String path) {
    // Passing ARRAY appends it to the current path (the set one, else the configured one, else the
    // column name) instead of replacing it.
    this.path = JsonConstants.ARRAY.equals(path) ? getPath() + path : path;
  }

  private String getPath() {
    // With no path set, this is the operation's configured path, or the column name when that is
    // empty.
    return path != null ? path : StringUtil.ifEmpty(column.getProperty(ApiQueryExecutor.getPathKey(operation)), column.getName());
  }

  /** The path with each {Column} filled from the row: its WHERE value, else its key value as added, else its assigned one. */
  public String resolvePath(RowKeyBuilder row) {
    // The first character after { may be neither a digit nor }, so {0} is left as text; a name
    // runs to the next }.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}0-9][^}]*)\\}").matcher(getPath());
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String v = row == null ? null : row.getCriteriaValue(m.group(1));
      // Without a row, every placeholder stays as written. A name with no value from any of the
      // three sources also stays as written.
      v = v != null || row == null ? v : StringUtil.ifEmpty(row.getValues().get(m.group(1)), row.getColumnValue(m.group(1)));
      // quoteReplacement keeps $ and \ in a value literal instead of reading them as group
      // references.
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v == null ? m.group() : v));
    }
    return m.appendTail(sb).toString();
  }
}
