package ObroRex;

/**
 * A table's name: catalog, schema and name. Two names are equal when their parts are, ignoring
 * case.
 */
public class TableName implements TableRef, NodeKey {
  private final String catalog;
  private final String schema;
  private final String name;

  /** Builds a TableName. */
  public static class Builder {
    final String catalog;
    final String schema;
    final String name;

    Builder(String catalog, String schema, String name) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
    }

    public TableName build() {
      return new TableName(catalog, schema, name);
    }
  }

  /**
   * Instances come from builder or of, or from a subclass such as TableIdentifier.
   */
  protected TableName(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public static Builder builder(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  /**
   * Same as builder.
   */
  public static Builder of(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  /** The schema, as a TableRef gives it. */
  public String getTableName() {
    // Returns the schema, not the name, because TableRef's getTableName means the schema.
    return schema;
  }

  /** A name stands for a base table: derived tables have none. */
  public boolean isDerived() {
    return false;
  }

  /** The name the table's definition is found under: this name. */
  public TableName getDefinitionName() {
    return this;
  }

  /** A FROM item of the table. */
  public static TableReference.Builder reference(String catalog, String schema, String name) {
    return TableReference.of(catalog, schema, name);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TableName))
      return false;
    TableName t = (TableName) o;
    // Every part compares ignoring case; a null part equals only a null part.
    return same(catalog, t.catalog) && same(schema, t.schema) && same(name, t.name);
  }

  private static boolean same(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  @Override
  public int hashCode() {
    // Hashes the lowercased name alone, so names equal ignoring case hash alike; a null name
    // hashes to 0.
    return name == null ? 0 : name.toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    // A null catalog or schema is left out; e.g. schema dbo, name t gives "dbo.t".
    return (catalog != null ? catalog + "." : "") + (schema != null ? schema + "." : "") + name;
  }
}
