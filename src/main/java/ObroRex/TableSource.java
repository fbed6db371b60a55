package ObroRex;

/**
 * A statement handed to a stage to prepare.
 */
public class TableSource extends Query {
  /** {@code kind}: 1 for a statement the driver builds itself. */
  public TableSource(SourceLocation location, int kind) {
    // kind is taken and not kept; only the location reaches Query.
    super(location);
  }

  /** The statement as run in its scope; the scope and the other two add nothing to the location. */
  public TableSource(SourceLocation location, ParentScope scope, Object options, Object plan) {
    super(location);
  }
}
