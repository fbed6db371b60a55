package ObroRex;

/**
 * Reads the rows a REST write takes from a #TEMP table. The writer's object "temprow" (an
 * Integer), when set, narrows them to that one row, so a batch is sent one request per row.
 */
public class TempTableResolver {
  private final ResultWriter writer;

  public TempTableResolver(ResultWriter writer) {
    this.writer = writer;
  }

  /** The table whose definition the rows follow: the node's other:references, else the value's name without #TEMP. */
  public String resolveTable(String value, ConfigNode node) {
    // E.g. value "Orders#TEMP" with no other:references gives "Orders"; the suffix match ignores
    // case.
    return StringUtil.ifEmpty(node.getProperty("other:references"), value.replaceAll("(?i)#TEMP$", ""));
  }

  /** The rows of the #TEMP table named by the value, as text. */
  public ResultSetCursor query(Object options, String value, ConfigNode node, ContextConfig columns, boolean all)
      throws ProcessingException {
    // The writer must hold a ConnectionContext under "connection", or this cast fails.
    ConnectionContext connection = (ConnectionContext) writer.getObject("connection");
    PropertySet[] rows;
    try {
      rows = connection.getTempTableManager().queryRows(value);
    } catch (Exception e) {
      // Any lookup failure becomes a ProcessingException carrying the same message.
      throw new ProcessingException(e.getMessage(), e);
    }
    Object only = writer.getObject("temprow");
    if (only != null)
      rows = (Integer) only < rows.length ? new PropertySet[] {rows[(Integer) only]} : new PropertySet[0];
    return new Rows(rows);
  }

  public void close() {
  }

  /** The rows as a cursor; the columns are the first row's names. */
  private static class Rows extends ResultSetCursor {
    private final PropertySet[] rows;
    private final String[] names;
    private int at = -1;

    Rows(PropertySet[] rows) {
      this.rows = rows;
      // With no rows there are no columns; every row is read by the first row's names.
      this.names = rows.length == 0 ? new String[0] : rows[0].getNames();
    }

    public int findColumn(String name) {
      for (int i = 0; i < names.length; i++)
        if (names[i].equalsIgnoreCase(name))
          return i;
      return -1;
    }

    public boolean next() {
      // Starts before the first row, and each call moves on by one.
      return ++at < rows.length;
    }

    public String[] getColumnNames() {
      return names;
    }

    public String[] getColumnTypes() {
      return new String[names.length];
    }

    public int getRowCount() {
      return rows.length;
    }

    public boolean hasValue(int index) {
      return getValue(index) != null;
    }

    public String getValue(int index) {
      String v = rows[at].get(names[index]);
      // The NULL_VALUE marker reads as a real null, so hasValue is false for it.
      return DataConstants.NULL_VALUE.equals(v) ? null : v;
    }

    public void close() {
    }
  }
}
