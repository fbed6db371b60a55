package ObroRex;

/**
 * What names an entity: catalog, schema and name.
 */
public interface NodeKey {
  /**
   * The three values together are what names the entity.
   */
  String getCatalog();

  String getSchema();

  String getName();
}
