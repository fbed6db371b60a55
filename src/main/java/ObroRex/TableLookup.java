package ObroRex;

/**
 * Finds a stored table by name.
 */
public interface TableLookup {
  /**
   * Any Exception from the store passes through to the caller.
   */
  ColumnSet findTable(TableName table) throws Exception;
}
