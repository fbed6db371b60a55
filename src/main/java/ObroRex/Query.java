package ObroRex;

/**
 * What a statement runs: its parsed text.
 */
public class Query<P> {
  private final SourceLocation location;

  public Query(SourceLocation location) {
    this.location = location;
  }

  public SourceLocation getLocation() {
    return location;
  }

  /** The statement's items: its select list, or its assigned columns. */
  public ColumnCollection getColumns() {
    // Needs a location with a scope; the columns come from that scope.
    return getLocation().getScope().getColumns();
  }
}
