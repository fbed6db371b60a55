package ObroRex;

/**
 * Another name of RuntimeColumn, for columns held in a ContextConfig.
 */
public class ConfigNode extends RuntimeColumn {
  public ConfigNode(String name, String table) {
    super(name, table);
  }

  public ConfigNode(RuntimeColumn column) {
    super(column.getIndex(), column);
  }
}
