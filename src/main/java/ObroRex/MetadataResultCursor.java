package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A cursor over rows the engine holds: its columns and a list of rows, read forward. Made for a
 * statement's scope, its columns are those the scope selects, or, once context providers are
 * set, all the columns they list.
 */
public class MetadataResultCursor implements ResultCursor {
  private static final ValueConverter CONVERTER = new ValueConverter();

  RuntimeColumn[] columns;
  final List<DataRow> rows;
  private ExecutionPipeline connection;
  private ParentScope scope;
  /** Whether the rows depend on the row of an enclosing query. */
  boolean correlated;
  /**
   * -1 is before the first row, and rows.size() is past the last.
   */
  private int position = -1;

  MetadataResultCursor(RuntimeColumn[] columns, List<DataRow> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public MetadataResultCursor(ExecutionPipeline connection, ParentScope scope, List rows) {
    this.connection = connection;
    this.scope = scope;
    this.rows = rows;
  }

  /** The column lists by lower-case table name; when there are any, they are the columns. */
  public void setContextProviders(Hashtable<String, ContextProvider> providers) {
    // An empty map keeps the columns the scope selects.
    if (providers.isEmpty())
      return;
    List<RuntimeColumn> all = new ArrayList<RuntimeColumn>();
    for (ContextProvider p : providers.values())
      for (int i = 0; i < p.size(); i++)
        all.add(new RuntimeColumn(all.size(), p.get(i)));
    columns = all.toArray(new RuntimeColumn[0]);
  }

  @Override
  public boolean isFirst() {
    return position < 0;
  }

  @Override
  public boolean isLast() {
    // This advances the cursor and stops at rows.size(). It returns true while on a row, so it
    // serves as next().
    if (position < rows.size())
      position++;
    return position < rows.size();
  }

  @Override
  public boolean isNull(int column) throws Exception {
    return getValue(column) == null;
  }

  @Override
  public void close() {
    // After close the cursor is past the end, and getValue throws.
    position = rows.size();
  }

  @Override
  public RuntimeColumn[] getColumns() throws Exception {
    // Columns made for a scope are described on first use and kept from then on.
    if (columns == null)
      columns = connection.describe(scope);
    return columns;
  }

  @Override
  public Object getValue(int column) throws Exception {
    if (position < 0 || position >= rows.size())
      throw new DataException("The cursor is not on a row.");
    return rows.get(position).get(column);
  }

  @Override
  public Object getValueAt(int column, int sqlType) throws Exception {
    return CONVERTER.convert(getValue(column), sqlType);
  }

  @Override
  public int getColumnCount() {
    try {
      return getColumns().length;
    } catch (Exception e) {
      // getColumnCount cannot throw checked exceptions, so a failure is rethrown unchecked, with
      // its cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public void setOptions(ReadOptions options) {
  }
}
