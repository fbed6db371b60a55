package ObroRex;

/**
 * Another name of SchemaInfo: the schema a table listing is made for.
 */
public class ProjectContext extends SchemaInfo {
  public ProjectContext(String catalog, String schema, PropertySet properties) {
    // Adds nothing to SchemaInfo; only the type differs.
    super(catalog, schema, properties);
  }
}
