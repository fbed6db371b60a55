package ObroRex;

/**
 * Another name of GitHubSchemaProvider's schema helpers.
 */
class ScopeResolver extends GitHubSchemaProvider {
  public static ScopeType typeFromSchemaName(String schemaName) throws DataException {
    // Throws ClassCastException if the kind returned is not a ScopeType.
    return (ScopeType) GitHubSchemaProvider.typeFromSchemaName(schemaName);
  }
}
