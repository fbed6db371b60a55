package ObroRex;

import java.util.Map;

/**
 * Describes a procedure parameter as a stage lists it: an input (column type 1) or an output
 * (column type 4).
 */
public class ParameterMetadata extends MetadataItem {
  protected String catalog;
  protected String schema;
  protected String procedureName;
  protected String parameterName;
  protected int columnType;
  protected int dataType;
  protected String typeName;
  protected int length;
  protected boolean nullable;
  protected String remarks;
  protected int ordinal;

  public ParameterMetadata(String catalog, String schema, String procedureName, String parameterName, int columnType,
      int dataType, String typeName, int length, boolean nullable, String remarks, int ordinal, Map<String, ?> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.procedureName = procedureName;
    this.parameterName = parameterName;
    this.columnType = columnType;
    this.dataType = dataType;
    this.typeName = typeName;
    this.length = length;
    this.nullable = nullable;
    this.remarks = remarks;
    this.ordinal = ordinal;
    putProperties(properties);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getParameterName() {
    return parameterName;
  }

  /** 1 for an input, 4 for an output. */
  public int getColumnType() {
    return columnType;
  }

  public int getDataType() {
    return dataType;
  }

  public String getTypeName() {
    return typeName;
  }

  public int getLength() {
    return length;
  }

  public boolean isNullable() {
    return nullable;
  }

  public String getRemarks() {
    return remarks;
  }

  public int getOrdinal() {
    return ordinal;
  }
}
