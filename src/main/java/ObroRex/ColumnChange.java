package ObroRex;

import java.util.List;

/**
 * A change of ALTER TABLE to columns: what is done, and to which columns.
 */
public class ColumnChange extends TableChange {
  private final AlterAction action;
  private final List<ColumnDefinition> columns;

  public ColumnChange(AlterAction action, List<ColumnDefinition> columns) {
    this.action = action;
    // The list is kept as given, not copied, so later changes to it show through.
    this.columns = columns;
  }

  public AlterAction getAction() {
    return action;
  }

  public List<ColumnDefinition> getColumns() {
    return columns;
  }
}
