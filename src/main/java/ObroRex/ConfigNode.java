package ObroRex;

/**
 * Another name of ColumnMetadata2, for columns held in a ContextConfig.
 */
public class ConfigNode extends ColumnMetadata2 {
  public ConfigNode(String name, String table) {
    super(name, table);
  }

  public ConfigNode(ColumnMetadata2 column) {
    super(column.getIndex(), column);
  }
}
