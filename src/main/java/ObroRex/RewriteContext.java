package ObroRex;

import java.util.List;

/**
 * What a rewrite works on: the statement, its marked items, and the engine whose tables it reads.
 */
public class RewriteContext {
  private final SelectStatement statement;
  private final List<Object> noTableItems;
  private final ExecutionPipeline metadata;

  RewriteContext(SelectStatement statement, List<Object> noTableItems, ExecutionPipeline metadata) {
    this.statement = statement;
    this.noTableItems = noTableItems;
    this.metadata = metadata;
  }

  /** The items marked for a location: the select items that use no table; none for others. */
  public List<Object> getItems(ErrorLocation location) {
    // Only NoTableSelectListItem has items; every other location gets null, not an empty list.
    return location == ErrorLocation.NoTableSelectListItem ? noTableItems : null;
  }

  public SelectStatement getStatement() {
    return statement;
  }

  public ExecutionPipeline getMetadata() {
    return metadata;
  }
}
