package ObroRex;

/**
 * The columns of a FROM item as select items.
 */
final class ColumnResolver {
  private ColumnResolver() {
  }

  /** Each column of the table, qualified with the item's name; pseudo and hidden columns left out. */
  static ParameterList<Element> allColumns(ExecutionPipeline metadata, TableReference table) throws Exception {
    ParameterList<Element> columns = new ParameterList<Element>();
    // The qualifier carries only the item's exposed name, so each reference is written as
    // name.column.
    TableReference qualifier = TableReference.builderForTable(table.getExposedName()).build();
    // Null options ask for the default column lookup.
    for (RuntimeColumn c : metadata.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), (ColumnOptions) null))
      if (!c.isPseudoColumn() && !c.isHidden())
        columns.add(new ColumnReference(qualifier, c.getName()));
    return columns;
  }
}
