package ObroRex;

/**
 * Another name of ConfigNode: every column a ContextConfig holds is one.
 */
public class FieldDefinition extends ConfigNode {
  /**
   * Name and table go unchanged to ConfigNode.
   */
  public FieldDefinition(String name, String table) {
    super(name, table);
  }

  public FieldDefinition(RuntimeColumn column) {
    super(column);
  }
}
