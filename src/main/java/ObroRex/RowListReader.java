package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads stored rows as a cursor over the columns a bound SELECT names ({@code *}: all of the
 * table's); a value equal to the null marker reads as SQL NULL.
 */
public class RowListReader extends ResultSource {
  private static final ValueConverter CONVERTER = new ValueConverter();
  private final SelectStatement select;
  private final List<PropertySet> rows;
  private String nullMarker;
  private RuntimeColumn[] columns = new RuntimeColumn[0];
  /**
   * -1 means before the first row; isLast moves it forward.
   */
  private int position = -1;

  public RowListReader(ConnectionContext context, SelectStatement select, List<PropertySet> rows) {
    super(context, null);
    this.select = select;
    this.rows = rows;
  }

  public void setNullMarker(String nullMarker) {
    this.nullMarker = nullMarker;
  }

  /** Takes the table's columns from the contexts (by lower-case alias) and projects them. */
  public void setContexts(Hashtable<String, ContextConfig> contexts) throws DataException {
    // Contexts are keyed by lower-case alias.
    ContextConfig table = contexts.get(this.select.getAlias().toLowerCase());
    List<RuntimeColumn> projected = new ArrayList<RuntimeColumn>();
    for (Element item : this.select.getSelectList()) {
      // * adds every column of the table in its own order; other items are looked up by name.
      if (item instanceof WildcardItem) {
        for (RuntimeColumn c : table.getColumns())
          projected.add(c);
      } else {
        projected.add(table.getColumn(item.getName()));
      }
    }
    setColumns(projected.toArray(new RuntimeColumn[0]));
  }

  /** The columns read, numbered by their position here. */
  protected void setColumns(RuntimeColumn[] columns) {
    // Each column is copied with its position here, so indexes follow this list, not the table.
    this.columns = new RuntimeColumn[columns.length];
    for (int i = 0; i < columns.length; i++)
      this.columns[i] = new RuntimeColumn(i, columns[i]);
  }

  @Override
  public boolean isFirst() {
    return this.position < 0;
  }

  @Override
  public boolean isLast() {
    // Each call moves the cursor one row, stopping one past the end. The first call lands on row
    // 0, and true means a row is now current.
    if (this.position < this.rows.size())
      this.position++;
    return this.position < this.rows.size();
  }

  @Override
  public RuntimeColumn[] getColumns() {
    return this.columns;
  }

  @Override
  public Object getValueAt(int column, int sqlType) throws Exception {
    // Values are found in the row by column name, not by position.
    Object value = this.rows.get(this.position).get(this.columns[column].getName());
    // A missing value and the null marker both read as SQL NULL, so the converter sees only real
    // values.
    if (value == null || value.equals(this.nullMarker))
      return null;
    return CONVERTER.convert(value, sqlType);
  }

  @Override
  public int getColumnCount() {
    return this.columns.length;
  }

  @Override
  public int getRowCount() {
    return this.rows.size();
  }
}
