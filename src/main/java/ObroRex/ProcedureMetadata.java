package ObroRex;

import java.util.Map;

/**
 * Describes a stored procedure as a stage lists it.
 */
public class ProcedureMetadata extends MetadataItem {
  protected String catalog;
  protected String schema;
  protected String name;
  protected String remarks;

  public ProcedureMetadata(String catalog, String schema, String name, String remarks, Map<String, ?> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.remarks = remarks;
    // The properties are put after the fields are set.
    putProperties(properties);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getProcedureName() {
    return name;
  }

  public String getRemarks() {
    return remarks;
  }

  /** The JDBC procedure type (DatabaseMetaData.procedureResultUnknown). */
  public int getKind() {
    return java.sql.DatabaseMetaData.procedureResultUnknown;
  }

  public Map<String, Object> getOptions() {
    return getProperties();
  }

  /** A copy under other names, with the given attributes (the specific name is the name). */
  public static ProcedureMetadata copyWith(ProcedureMetadata p, String catalog, String schema, String name, String specificName,
      String remarks, int kind, Map<String, ?> options) {
    // Only catalog, schema, name, remarks and options are kept; getKind stays
    // procedureResultUnknown whatever kind is passed, and p is not read.
    return new ProcedureMetadata(catalog, schema, name, remarks, options);
  }

  /** A copy with these attributes added or replaced. */
  public static ProcedureMetadata withAttributes(ProcedureMetadata p, Map<String, ?> values) {
    // The copy starts with p's properties, then the given values are put on top, so they win on a
    // shared name.
    ProcedureMetadata copy = new ProcedureMetadata(p.catalog, p.schema, p.name, p.remarks, p.properties);
    copy.putProperties(values);
    return copy;
  }

  public String getSchema() {
    return getSchemaName();
  }
}
