package ObroRex;

/**
 * A schema resolved with the properties of its schema row (other:repositoryname and so on).
 */
public interface SchemaReference {
  String getSchemaName();

  /**
   * Reads one property of the schema row by name, such as other:repositoryid.
   */
  String getProperty(String name);

  String getCatalog();

  String getSchema();
}
