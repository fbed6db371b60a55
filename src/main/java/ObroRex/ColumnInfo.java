package ObroRex;

/**
 * Another name of ConfigNode (a column's description).
 */
public class ColumnInfo extends ConfigNode {
  public ColumnInfo(String name, String table) {
    // The name and the table are passed on unchanged.
    super(name, table);
  }
}
