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
}
