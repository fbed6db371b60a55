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
  /**
   * 1 and 4 are the values of DatabaseMetaData.procedureColumnIn and procedureColumnOut.
   */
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

  /** The name that identifies the procedure: its name. */
  public String getSpecificName() {
    return procedureName;
  }

  /**
   * No separate precision is kept; the stored length serves as the precision.
   */
  public int getPrecision() {
    return length;
  }

  public int getScale() {
    // Read from the info:scale property, with 0 as the default.
    return StringUtil.toInt(getProperty("info:scale"), 0);
  }

  public int getRadix() {
    // Always base 10.
    return 10;
  }

  /** DatabaseMetaData.procedureNullable or procedureNoNulls. */
  public int getNullable() {
    return nullable ? java.sql.DatabaseMetaData.procedureNullable : java.sql.DatabaseMetaData.procedureNoNulls;
  }

  public String getDefaultValue() {
    return getProperty("info:default");
  }

  /**
   * A copy of the parameter listed under the procedure name given after the specific name; its
   * parameter name, kind and attributes stay.
   */
  public static ParameterMetadata copyWith(ParameterMetadata p, String catalog, String schema, String internalName,
      String specificName, String procedureName, int dataType, String typeName, int precision, int length, int scale, int radix,
      int nullable, String remarks, String defaultValue, int ordinal) {
    // Only the parameter name, column type and properties come from p. The length passed becomes
    // both length and precision. Nullable is false only for procedureNoNulls, so
    // procedureNullableUnknown counts as nullable.
    return new ParameterMetadata(catalog, schema, procedureName, p.parameterName, p.columnType, dataType, typeName, length,
        nullable != java.sql.DatabaseMetaData.procedureNoNulls, remarks, ordinal, p.properties);
  }

  /** The output a mapped answer value goes to: the parameter's name. */
  public String getValue() {
    return getParameterName();
  }
}
