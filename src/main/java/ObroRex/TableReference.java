package ObroRex;

/**
 * A FROM item: a table {@code [catalog.][schema.]table [alias]} or a derived table
 * {@code (SELECT ...) alias}. Items joined to it follow as a chain: {@link #getJoinedSource()}
 * carries its join type and ON condition.
 */
public class TableReference extends FilterNode {
  private String catalog;
  private String schema;
  private String table;
  private String alias;
  private SelectStatement query;
  private TableReference joined;
  private JoinType joinType;
  private FilterNode condition;

  /** Builds a TableReference. */
  public static class Builder {
    /**
     * Each builder fills a single instance, and build returns that same instance on every call.
     */
    private final TableReference ref = new TableReference();

    public Builder catalog(String catalog) {
      ref.catalog = catalog;
      return this;
    }

    public Builder schema(String schema) {
      ref.schema = schema;
      return this;
    }

    public Builder alias(String alias) {
      ref.alias = alias;
      return this;
    }

    public TableReference build() {
      return ref;
    }
  }

  public static Builder of(String catalog, String schema, String table) {
    // builderForTable sets the table; catalog and schema are set afterwards and may be null.
    return builderForTable(table).catalog(catalog).schema(schema);
  }

  public static Builder forTable(String catalog, String schema, String table) {
    return of(catalog, schema, table);
  }

  public static Builder builder(String catalog, String schema, String table) {
    return of(catalog, schema, table);
  }

  public static Builder builderForTable(String table) {
    Builder b = new Builder();
    b.ref.table = table;
    return b;
  }

  public static Builder forQuery(Query query) {
    Builder b = new Builder();
    // The query must be a SelectStatement; any other Query fails this cast with
    // ClassCastException.
    b.ref.query = (SelectStatement) query;
    return b;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  public String getAlias() {
    return alias;
  }

  /** The name columns are qualified with: the alias, else the table's name. */
  public String getExposedName() {
    // For a derived table with no alias this is null, since its table is never set.
    return alias != null ? alias : table;
  }

  public TableName getTableName() {
    // A derived table gives a TableName whose parts are all null.
    return TableName.builder(catalog, schema, table).build();
  }

  public TableRef getTableRef() {
    return getTableName();
  }

  public boolean isDerivedTable() {
    return query != null;
  }

  public SelectStatement getQuery() {
    return query;
  }

  public boolean isBaseTable() {
    return query == null;
  }

  /** A table-valued function; the driver's SQL has none. */
  public boolean isTableFunction() {
    return false;
  }

  /** A parenthesised join; the driver's SQL has none, so neither has inner tables. */
  public boolean isNested() {
    return false;
  }

  public boolean hasInnerTables() {
    return false;
  }

  public SelectStatement getNestedQuery() {
    return query;
  }

  public boolean isJoin() {
    return joined != null;
  }

  public TableReference getJoinedSource() {
    return joined;
  }

  /** Joins {@code next} at the end of this item's chain. */
  public void join(TableReference next, JoinType type, FilterNode on) {
    // Walks to the end of the chain so earlier joins keep their order; if next has a chain of its
    // own, that chain follows it.
    TableReference last = this;
    while (last.joined != null)
      last = last.joined;
    // next's previous join type and condition are overwritten.
    next.joinType = type;
    next.condition = on;
    last.joined = next;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  public FilterNode getCondition() {
    return condition;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    formatItem(f, sb);
    // Each joined item follows the first as "<type> JOIN item", with the type printed by its
    // string form.
    for (TableReference j = joined; j != null; j = j.joined) {
      sb.append(' ').append(j.joinType).append(" JOIN ");
      j.formatItem(f, sb);
      // With a null condition no ON clause is printed.
      if (j.condition != null) {
        sb.append(" ON ");
        f.append(j.condition, sb);
      }
    }
  }

  private void formatItem(ExpressionFormatter f, StringBuilder sb) {
    if (query != null) {
      sb.append('(');
      query.format(f, sb);
      sb.append(')');
    } else {
      // Catalog and schema print only when set, each passed through the formatter's identifier.
      if (catalog != null)
        sb.append(f.identifier(catalog)).append('.');
      if (schema != null)
        sb.append(f.identifier(schema)).append('.');
      sb.append(f.identifier(table));
    }
    // The alias follows either form, a derived table or a named one.
    if (alias != null)
      sb.append(" AS ").append(f.identifier(alias));
  }
}
