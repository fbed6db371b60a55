package ObroRex;

import java.util.Map;

/**
 * Describes a table or view as a stage lists it.
 */
public class TableMetadata extends QueryDefinition {
  public TableMetadata(String catalog, String schema, String name, String kind, String description, Map<String, ?> properties) {
    super(catalog, schema, name, kind, description, properties);
  }

  /** A copy of the table with the given attributes set (a null value removes one). */
  public static TableMetadata withAttributes(TableMetadata table, Map<String, ?> values) {
    // The copy is a TableDefinition with the same parts; the given values are put onto it
    // afterwards.
    TableDefinition copy = new TableDefinition(table.catalog, table.schema, table.name, table.kind, table.description, table.properties);
    copy.putProperties(values);
    return copy;
  }
}
