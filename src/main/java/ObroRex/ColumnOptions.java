package ObroRex;

/**
 * What a column lookup covers besides the table's own columns.
 */
public class ColumnOptions {
  /**
   * Everything is included by default. Callers clear what they leave out.
   */
  public boolean includeProcedures = true;
  public boolean includeIndexes = true;
  public boolean includeFunctions = true;
  public boolean includeViews = true;
}
