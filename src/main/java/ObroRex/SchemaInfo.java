package ObroRex;

/**
 * A schema resolved with the properties its schema row carries: other:repositoryname and
 * other:repositoryid for Repository_ schemas, other:projectnumber and other:projectid for Project_
 * ones.
 */
public class SchemaInfo implements ProjectSchema {
  private final String catalog;
  private final String schema;
  private final PropertySet properties;

  public SchemaInfo(String catalog, String schema, PropertySet properties) {
    this.catalog = catalog;
    this.schema = schema;
    // A null property set becomes an empty one, so getProperty never meets a null set.
    this.properties = properties == null ? PropertySets.create() : properties;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  @Override
  public String getSchemaName() {
    // Same value as getSchema; both interfaces' names return the schema.
    return schema;
  }

  /** The schema row. */
  public PropertySet getProperties() {
    return properties;
  }

  @Override
  public String getProperty(String name) {
    return properties.get(name);
  }
}
