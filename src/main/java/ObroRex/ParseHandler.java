package ObroRex;

/**
 * Receives each row a ResponseMapper has put on the writer (the values are on its current row).
 */
public interface ParseHandler {
  void onRow(ResultWriter writer) throws DataException;
}
