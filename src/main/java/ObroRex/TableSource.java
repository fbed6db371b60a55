package ObroRex;

/**
 * A statement handed to a stage to prepare.
 */
public class TableSource extends Query {
  /** {@code kind}: 1 for a statement the driver builds itself. */
  public TableSource(SourceLocation location, int kind) {
    super(location);
  }
}
