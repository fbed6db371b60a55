package ObroRex;

import java.util.LinkedHashMap;

/**
 * One rule of a child table: its columns take their values from the rows of a parent table (a
 * parent query runs first, then the child once per parent row), or, without a parent table, from
 * a fixed filter or from another column's value. Pass-through columns hand their conditions on to
 * the parent query under the parent's column names.
 */
public class JoinSpec {
  private final String[] columns;
  private final String parentTable;
  private final String[] parentColumns;
  private final String[] passThrough;
  private final Comparison filter;
  private final String sourceColumn;
  private final LinkedHashMap<String, String> mapped = new LinkedHashMap<String, String>();

  private JoinSpec(String[] columns, String parentTable, String[] parentColumns, String[] passThrough, Comparison filter,
      String sourceColumn) {
    this.columns = columns;
    this.parentTable = parentTable;
    this.parentColumns = parentColumns;
    // A null pass-through list becomes an empty array, so getPassThrough never returns null.
    this.passThrough = passThrough == null ? new String[0] : passThrough;
    this.filter = filter;
    this.sourceColumn = sourceColumn;
    // Every column gets a mapping: the parent column at the same index, or its own name without a
    // parent list. parentColumns shorter than columns throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < columns.length; i++) {
      mapColumn(columns[i], parentColumns == null ? columns[i] : parentColumns[i]);
    }
  }

  public JoinSpec(String column, String parentTable, String parentColumn) {
    this(new String[] {column}, parentTable, new String[] {parentColumn}, null, null, null);
  }

  /** Without a parent table the filter applies to the child itself, else to the parent query. */
  public JoinSpec(String column, String parentTable, String parentColumn, Comparison filter) {
    this(new String[] {column}, parentTable, new String[] {parentColumn}, null, filter, null);
  }

  /** The column takes the value of the other column (the owner login for OwnerLogin). */
  public JoinSpec(String column, String sourceColumn) {
    this(new String[] {column}, null, null, null, null, sourceColumn);
  }

  public JoinSpec(String column, String parentTable, String parentColumn, String[] passThrough) {
    this(new String[] {column}, parentTable, new String[] {parentColumn}, passThrough, null, null);
  }

  public JoinSpec(String[] columns, String parentTable, String[] parentColumns, String[] passThrough) {
    this(columns, parentTable, parentColumns, passThrough, null, null);
  }

  /** The child column reads the parent column of that name. */
  public void mapColumn(String column, String parentColumn) {
    // The same name again replaces the mapping. A name differing only in case adds a second entry,
    // and parentColumnOf finds the one added first.
    mapped.put(column, parentColumn);
  }

  /** The parent's name of a child column. */
  public String parentColumnOf(String column) {
    // A linear scan that ignores case. LinkedHashMap keeps insertion order, so the first mapping
    // added wins.
    for (String c : mapped.keySet()) {
      if (c.equalsIgnoreCase(column)) {
        return mapped.get(c);
      }
    }
    // An unmapped column keeps its own name.
    return column;
  }

  public String[] getColumns() {
    return columns;
  }

  public String getParentTable() {
    return parentTable;
  }

  public String[] getPassThrough() {
    return passThrough;
  }

  public Comparison getFilter() {
    return filter;
  }

  public String getSourceColumn() {
    return sourceColumn;
  }
}
