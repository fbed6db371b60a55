package ObroRex;

/**
 * A forward-only reader of text rows by column position, as writes read the rows of a temp table.
 */
public abstract class ResultSetCursor {
  public abstract int findColumn(String name);

  public abstract boolean next();

  public abstract String[] getColumnNames();

  public abstract String[] getColumnTypes();

  public abstract int getRowCount() throws ProcessingException;

  public abstract boolean hasValue(int index) throws ProcessingException;

  public abstract String getValue(int index) throws ProcessingException;

  public abstract void close() throws ProcessingException;

  /**
   * Same lookup as findColumn, under the name other readers call.
   */
  public int indexOf(String name) {
    return findColumn(name);
  }

  /**
   * Alias of getValue, so values read the same text either way.
   */
  public String getString(int index) throws ProcessingException {
    return getValue(index);
  }
}
