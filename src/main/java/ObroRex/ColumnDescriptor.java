package ObroRex;

/**
 * How a select item's call is served: by the source directly (its value arrives as a column), or
 * computed by the engine from columns; and the sub-table it reads, if any.
 */
public class ColumnDescriptor {
  private final boolean direct;
  private final String subTable;

  ColumnDescriptor(boolean direct, String subTable) {
    this.direct = direct;
    this.subTable = subTable;
  }

  public boolean isDirect() {
    return direct;
  }

  public boolean isSubTable() {
    // A null sub-table name means the call reads no sub-table.
    return subTable != null;
  }

  public String getSubTableName() {
    return subTable;
  }
}
