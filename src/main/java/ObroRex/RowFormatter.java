package ObroRex;

/**
 * Writes rows as text: a header, one piece per row, and a footer.
 */
interface RowFormatter {
  /**
   * Comes once before the rows; footer comes once after the last.
   */
  String header(PropertySet header, String[] seqNames) throws DataException;

  String formatRow(PropertySet row) throws DataException;

  String footer() throws DataException;
}
