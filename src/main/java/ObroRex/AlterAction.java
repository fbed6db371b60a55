package ObroRex;

/**
 * What ALTER TABLE does to a column.
 */
public enum AlterAction {
  /**
   * ADD_COLUMN adds, ALTER_COLUMN changes and DROP_COLUMN removes a column.
   */
  ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN
}
