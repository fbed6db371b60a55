package ObroRex;

import java.util.ArrayList;

/**
 * An ordered set of columns, found by name ignoring case. Every column it holds is a
 * FieldDefinition; others are copied into one when added.
 */
public class ContextConfig {
  private final ArrayList<FieldDefinition> columns = new ArrayList<FieldDefinition>();

  public ContextConfig() {
  }

  public ContextConfig(RuntimeColumn[] columns) {
    // A null array gives an empty set.
    if (columns != null) {
      for (RuntimeColumn c : columns) {
        add(c);
      }
    }
  }

  public void add(RuntimeColumn column) {
    // Other columns are wrapped in a new FieldDefinition, so every stored column can be returned
    // as that type.
    columns.add(column instanceof FieldDefinition ? (FieldDefinition) column : new FieldDefinition(column));
  }

  public void addField(RuntimeColumn column) {
    add(column);
  }

  public int size() {
    return columns.size();
  }

  public int getColumnCount() {
    return columns.size();
  }

  public FieldDefinition get(int i) {
    return columns.get(i);
  }

  public FieldDefinition getColumn(int i) {
    return columns.get(i);
  }

  /** The position of the column of that name (of that table, when one is given), or -1. */
  public int indexOf(String name, String table) {
    for (int i = 0; i < columns.size(); i++) {
      FieldDefinition c = columns.get(i);
      // Unnamed columns and a null name never match, and a null table matches any table. With
      // duplicate names the first column wins.
      if (c.getName() != null && c.getName().equalsIgnoreCase(name)
          && (table == null || table.equalsIgnoreCase(c.getTableName()))) {
        return i;
      }
    }
    return -1;
  }

  public int indexOf(String name) {
    return indexOf(name, null);
  }

  /** The column of that name, or null. */
  public FieldDefinition find(String name) {
    int i = indexOf(name);
    return i < 0 ? null : columns.get(i);
  }

  public FieldDefinition getField(String name) {
    return find(name);
  }

  /** The column of that name; a DataException when there is none. */
  public FieldDefinition getColumn(String name) throws DataException {
    FieldDefinition c = find(name);
    if (c == null) {
      // Unlike find, an unknown name is an error, in the METADATA category.
      throw new DataException("The column '" + name + "' was not found.").setCategory(ErrorCategory.METADATA);
    }
    return c;
  }

  public boolean hasColumn(String name) {
    return indexOf(name) >= 0;
  }

  public FieldDefinition[] getColumns() {
    // A new array each call; changing it leaves the set as it was.
    return columns.toArray(new FieldDefinition[0]);
  }

  public FieldDefinition[] getFields() {
    return getColumns();
  }

  public FieldDefinition[] getNodes() {
    return getColumns();
  }
}
