package ObroRex;

/**
 * Describes a schema as a stage reports it, with the properties of its schema row.
 */
public class SchemaMetadata {
  private final String catalog;
  private final String schema;
  private final PropertySet properties;

  public SchemaMetadata(String catalog, String schema, PropertySet properties) {
    this.catalog = catalog;
    this.schema = schema;
    // Kept as given and may be null, unlike SchemaInfo, which substitutes an empty set.
    this.properties = properties;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public PropertySet getProperties() {
    return properties;
  }
}
