package ObroRex;

/**
 * Table checks made through a stage.
 */
public class TableUtils {
  /** True when the stage describes the table with at least one column. */
  public static boolean isCreated(ExecutionStage connection, TableIdentifier table) throws Exception {
    // Passes schema first, then catalog, then name, with null for the last argument.
    RuntimeColumn[] columns = connection.describe(table.getSchema(), table.getCatalog(), table.getName(), null);
    // A null result and an empty one both count as not created.
    return columns != null && columns.length > 0;
  }
}
