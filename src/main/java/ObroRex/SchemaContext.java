package ObroRex;

/**
 * The criteria of the statement a schema mapper joins.
 */
public class SchemaContext {
  private final FilterNode rootNode;

  public SchemaContext(FilterNode rootNode) {
    this.rootNode = rootNode;
  }

  /**
   * Always the FilterNode given, returned as Object.
   */
  public Object getRootNode() {
    return rootNode;
  }
}
