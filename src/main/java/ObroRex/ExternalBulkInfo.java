package ObroRex;

/**
 * What a host program hands in with its bulk rows: the extra columns of their results.
 */
public interface ExternalBulkInfo {
  /**
   * The extra columns added to the results of the bulk rows.
   */
  RuntimeColumn[] getColumns();
}
