package ObroRex;

/**
 * The API a table's operation goes to: GitHub's REST or GraphQL API, or none (system tables).
 */
public enum EndpointType {
  /**
   * The engine's write paths test only for REST.
   */
  UNKNOWN,
  REST,
  GRAPHQL
}
