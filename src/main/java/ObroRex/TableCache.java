package ObroRex;

/**
 * A store of tables by name, which makes a table on demand when asked to.
 */
public interface TableCache extends TableLookup {
  ColumnSet lookupTable(TableName table) throws Exception;

  ColumnSet getTable(TableName table, boolean create) throws Exception;

  /**
   * Same as getTable; create asks for the table to be made when none is stored.
   */
  default ColumnSet lookupTable(TableName table, boolean create) throws Exception {
    return getTable(table, create);
  }

  /**
   * Plain finds go through the one-argument lookup.
   */
  @Override
  default ColumnSet findTable(TableName table) throws Exception {
    return lookupTable(table);
  }
}
