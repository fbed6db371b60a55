package ObroRex;

/**
 * The rows of a bulk table as BulkRowsTableManager hands them out.
 */
public interface RowSource {
}
