package ObroRex;

import java.util.Map;

/**
 * Another name of TableMetadata: every table definition the stages list is one.
 */
public class TableDefinition extends TableMetadata {
  /**
   * Passes every part to TableMetadata unchanged and adds no state of its own.
   */
  public TableDefinition(String catalog, String schema, String name, String kind, String description, Map<String, ?> properties) {
    super(catalog, schema, name, kind, description, properties);
  }
}
