package ObroRex;

/**
 * Reads the rows of a statement's table from its source into the statement's writer.
 */
public interface SourceReader {
  void open(ConnectionContext connection, SourceTable table, StatementContext context) throws DataException;
}
