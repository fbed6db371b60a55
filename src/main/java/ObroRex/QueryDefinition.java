package ObroRex;

import java.util.Map;

/**
 * A table or view definition: catalog, schema, name, kind (TABLE or VIEW), description and the
 * attributes of its definition file (such as other:selectendpoint or rsb:filename).
 */
public class QueryDefinition extends MetadataItem {
  protected String catalog;
  protected String schema;
  protected String name;
  protected String kind;
  protected String description;

  public QueryDefinition(String catalog, String schema, String name, String kind, String description, Map<String, ?> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.kind = kind;
    this.description = description;
    putProperties(properties);
  }

  /**
   * getCatalog/getCatalogName, getSchema/getSchemaName and getName/getTableName/getTable each
   * return the same field under several names.
   */
  public String getCatalog() {
    return catalog;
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

  public String getName() {
    return name;
  }

  public String getTableName() {
    return name;
  }

  public String getTable() {
    return name;
  }

  /** TABLE or VIEW. */
  public String getKind() {
    return kind;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Reads the definition-file attributes passed to the constructor.
   */
  public String getOption(String name) {
    return getProperty(name);
  }
}
