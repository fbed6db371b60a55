package ObroRex;

/**
 * Loads a schema with the properties of its schema row (GitHubApiUtils.resolveSchema).
 */
public class SchemaLoader {
  public static SchemaInfo load(ConnectionInfo connection, String catalog, String schema) throws DataException {
    // Passes straight through; resolving errors reach the caller as DataException.
    return GitHubApiUtils.resolveSchema(connection, catalog, schema);
  }
}
