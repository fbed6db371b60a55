/*
 * Keeps an ordered set of uniquely named columns alongside a list of property-set rows. Each add
 * method gives a new column the current size of the ContextProvider as its position. It records
 * that position in nameIndex under both the name and its lower-case form, and in indexMap under
 * the lower-case form alone. initFromVector passes indexMap into the row it builds from a Vector.
 * toColumns falls back to the first row's names when no column was ever added.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ColumnSet {
  private TableName context;
  /**
   * Maps lower-case name to position and stays null until the first column is added, so indexSize
   * reports 0 until then.
   */
  private HashMap indexMap;
  private Hashtable<String, Integer> nameIndex;
  private ContextProvider table;
  private List<PropertySet> rows;
  private ArrayList<String> extraNames;
  
  public ColumnSet(TableName context, List<ConfigNode> columns) throws ProcessingException {
    this.context = context;
    this.nameIndex = new Hashtable<String, Integer>();
    this.rows = new ArrayList<>();

    if(columns != null) {
      for(ConfigNode column : columns) {
        addColumn(column);
      }
    }
  }

  public int indexSize() {
    return indexMap == null ? 0 : indexMap.size();
  }

  public boolean addColumn(RuntimeColumn column) {
    String name = column.getName();

    // Names are unique regardless of case: once Id is in, ID is refused because its lower-case
    // form id is already a key, and the method returns false without changing anything.
    if(nameIndex.containsKey(name))
      return false;
    else {
      String lowerName = name.toLowerCase();
      if(nameIndex.containsKey(lowerName))
        return false;
    }

    // Positions count from 0 in add order, so for columns Id then Name, nameIndex holds Id and id
    // at 0 and Name and name at 1.
    int pos = table == null ? 0 : table.size();
    nameIndex.put(name, pos);
    String lowerName = name.toLowerCase();
    nameIndex.put(lowerName, pos);

    if(indexMap == null)
      indexMap = new HashMap();
    if(table == null)
      table = new ContextProvider();

    indexMap.put(lowerName, pos);
    table.add(column);
    table.update();
    return true;
  }

public boolean addColumnRef(Element column) {
    String name = column.getName();

    if(nameIndex.containsKey(name))
      return false;
    else {
      String lowerName = name.toLowerCase();
      if(nameIndex.containsKey(lowerName))
        return false;
    }

    int pos = table == null ? 0 : table.size();
    nameIndex.put(name, pos);
    String lowerName = name.toLowerCase();
    nameIndex.put(lowerName, pos);

    if(indexMap == null)
      indexMap = new HashMap();
    if(table == null)
      table = new ContextProvider();

    indexMap.put(lowerName, pos);
    // The column is stored as a new ConfigNode built from the name alone, which is passed as both
    // arguments.
    table.add(new ConfigNode(name, name));
    table.update();
    return true;
  }

  public boolean addColumnName(String name) {

    if(nameIndex.containsKey(name))
      return false;
    else {
      String lowerName = name.toLowerCase();
      if(nameIndex.containsKey(lowerName))
        return false;
    }

    int pos = table == null ? 0 : table.size();
    nameIndex.put(name, pos);
    String lowerName = name.toLowerCase();
    nameIndex.put(lowerName, pos);

    if(indexMap == null)
      indexMap = new HashMap();
    if(table == null)
      table = new ContextProvider();

    indexMap.put(lowerName, pos);
    table.add(new ConfigNode(name, name));
    table.update();
    return true;
  }

  /**
   * A lookup for NAME misses the exact key and then finds name, giving 1 in the example above; an
   * unknown name gives -1.
   */
  public int indexOfColumn(String name) {
    if(nameIndex.containsKey(name))
      return nameIndex.get(name);
    else {
      String lowerName = name.toLowerCase();
      if(nameIndex.containsKey(lowerName))
        return nameIndex.get(lowerName);
    }
    return -1;
  }

  public HashMap getIndexMap() {
    return indexMap;
  }


  public void setExtraNames(ArrayList<String> extraNames) {
    this.extraNames = extraNames;
  }


  public ArrayList<String> getExtraNames() {
    return extraNames;
  }

  public TableName getContext() {
    return context;
  }

  public ConfigNode[] toColumns() {
    List<ConfigNode> col = new ArrayList<>();
    // Added columns take precedence over the rows; with neither columns nor rows, an empty array
    // is returned.
    if(table != null)
      return table.toArray();
    else if(rows.size() > 0) {
      PropertySet row = rows.get(0);
      String[] keys = row.getNames();
      for(String key : keys) {
        col.add(new ConfigNode(key, key));
      }
    }

    return col.toArray(new ConfigNode[col.size()]);
  }

  public List<PropertySet> getRows() {
    // Copies the references into a new list, so adding to or removing from the result leaves this
    // set's rows unchanged.
    List result = new ArrayList<>();

    for(PropertySet r : rows) {
      result.add(r);
    }
    return result;
  }

  public int getRowCount() {
    return rows == null ? 0 : rows.size();
  }

  public void addRow(PropertySet row) {
    rows.add(row);
  }

  public void initFromVector(Vector vector) throws Exception {
    addRow(new RowPropertySet(new NamedRow("", new RowData(false, indexMap, vector, null)), true));
  }

  public void clearRows() {
    rows.clear();
  }
}
