package ObroRex;

/**
 * A stored row under a name.
 */
public class NamedRow {
  private final RowData data;

  /**
   * Only the row is kept; the name is not stored.
   */
  public NamedRow(String name, RowData data) {
    this.data = data;
  }

  public RowData getData() {
    return this.data;
  }
}
