package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code INSERT|UPSERT INTO t [(cols)] VALUES (...)[, (...)]} or {@code ... SELECT ...}. Each
 * row is a list of SpecialElements, column name and value; the name is null while the statement
 * lists no columns.
 */
public class InsertStatement extends SqlStatement {
  private boolean upsert;
  private List<String> columnNames;
  /**
   * Starts empty and the package-private constructor adds no row, so getValues may fall back to an
   * empty list.
   */
  private List<ParameterList<Element>> rows = new ArrayList<ParameterList<Element>>();
  private SelectStatement query;

  InsertStatement(TableName table, boolean upsert, List<String> columnNames) {
    this.table = table;
    this.upsert = upsert;
    this.columnNames = columnNames;
  }

  /** A one-row INSERT of the given column values. */
  public InsertStatement(TableName table, ParameterList<Element> values) {
    this.table = table;
    rows.add(values);
  }

  @Override
  public SqlOperation getOperation() {
    return upsert ? SqlOperation.UPSERT : SqlOperation.INSERT;
  }

  /** The listed columns, or null. */
  public List<String> getColumnNames() {
    return columnNames;
  }

  public List<ParameterList<Element>> getRows() {
    return rows;
  }

  /** The first row's values. */
  public ParameterList<Element> getValues() {
    // Never null: an empty list when no row was added, such as when rows come from a SELECT.
    return rows.isEmpty() ? new ParameterList<Element>() : rows.get(0);
  }

  /** The SELECT whose rows are inserted, or null. */
  public SelectStatement getQuery() {
    return query;
  }

  void setQuery(SelectStatement query) {
    this.query = query;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append(upsert ? "UPSERT INTO " : "INSERT INTO ");
    formatTable(f, sb, table);
    ParameterList<Element> first = getValues();
    // The column list is written from the first row's element names, not from columnNames. A named
    // first element prints a list even when columnNames is null.
    if (columnNames != null || (!first.isEmpty() && first.get(0).getName() != null)) {
      String sep = " (";
      for (Element e : first) {
        sb.append(sep).append(f.identifier(e.getName()));
        sep = ", ";
      }
      sb.append(')');
    }
    // A SELECT source replaces the VALUES part, and any rows held are not written.
    if (query != null) {
      sb.append(' ');
      query.format(f, sb);
      return;
    }
    // One VALUES keyword, then rows as "(a, b), (c, d)".
    String sep = " VALUES ";
    for (ParameterList<Element> row : rows) {
      sb.append(sep).append('(');
      String s2 = "";
      for (Element e : row) {
        sb.append(s2);
        f.append(e.getExpression(), sb);
        s2 = ", ";
      }
      sb.append(')');
      sep = ", ";
    }
  }
}
