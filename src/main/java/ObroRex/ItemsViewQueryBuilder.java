/*
 * Rewrites query column references that the ItemsView table configuration links to another table,
 * turning each one into a correlated subquery. processQuery loads the ItemsView configuration for
 * the target's catalog and schema into a field and then hands off to the base visitor.
 * rewriteTableReference reads that field, so it relies on processQuery having run first for the
 * same scope. A linked column becomes a named subquery that joins the corresponding table on
 * ItemId and uses STRING_AGG with ", " to join an ISNULL chain of the listed main columns.
 * Failures are rethrown through ErrorReport.wrap.
 */
package ObroRex;

import java.util.ArrayList;

public class ItemsViewQueryBuilder extends QueryVisitor
{
  private final ConnectionContext connection;
  /**
   * Null until processQuery runs for a scope, after which it holds that scope's ItemsView table
   * configuration.
   */
  private ContextConfig itemsView;

  public ItemsViewQueryBuilder(ConnectionContext connection)
  {
    this.connection = connection;
  }

  protected boolean tryProcess(Query element)
    throws DataException
  {
    try
    {
      // Processing starts from the scope of the element's location, and any exception, checked or
      // unchecked, leaves wrapped.
      return processQuery(element.getLocation().getScope());
    }
    catch (Exception e)
    {
      throw ErrorReport.wrap(e);
    }
  }

  @Override protected FilterNode visitExpression(FilterNode expr)
    throws Exception
  {
    // Expressions are returned unchanged, so only table and column references are rewritten here.
    return expr;
  }

  @Override protected boolean processQuery(ParentScope query)
    throws Exception
  {
    TableReference target = query.getTarget();
    itemsView = ConnectionUtil.getTableConfig(connection, target
      .getCatalog(), target.getSchema(), "ItemsView");
    return super.processQuery(query);
  }

  @Override protected Element rewriteTableReference(Element item) throws DataException
  {
    try
    {
      if (!(item instanceof ColumnReference))
        return super.rewriteTableReference(item);

      RuntimeColumn column;
      try
      {
        column = ConnectionUtil.getColumnMetadata(item.getName(), itemsView);
      }
      catch (Exception e)
      {
        // A column with no metadata in the ItemsView configuration is kept as written rather than
        // failing the whole query.
        return item;
      }
      String correspondingTable = column.getProperty(
        "other:projectitemscorrespondingtable");
      String correspondingColumn = column.getProperty(
        "other:projectitemscorrespondingmaincolumns");
      // Both properties are required, and if either is null or empty the column falls back to the
      // default rewrite.
      if (StringUtil.isNullOrEmpty(correspondingTable)
        || StringUtil.isNullOrEmpty(correspondingColumn))
        return super.rewriteTableReference(item);

      // The subquery correlates to the target held by ContextHolder at this moment, not to the
      // query's own target.
      TableReference keyRef = ContextHolder.getCurrentTarget();
      return buildCorrespondingItemsSubquery(keyRef, item,
        correspondingTable, correspondingColumn);
    }
    catch (Exception e)
    {
      throw ErrorReport.wrap(e);
    }
  }

  private ViewItem buildCorrespondingItemsSubquery(TableReference target,
    Element item, String correspondingTable, String correspondingColumn)
  {
    SelectQuery query = new SelectQuery(null);
    // A null alias means the ISNULL chain carries no alias of its own inside STRING_AGG.
    Element coalesce = buildCoalesceExpression(target, correspondingTable,
      correspondingColumn, null);
    ParameterList columnList = new ParameterList();
    ParameterList stringAggArgs = new ParameterList();
    stringAggArgs.add(coalesce);
    stringAggArgs.add(new LiteralValue(null, new ValueSpec(
      DataType.STRING, ", ")));
    FunctionCallExpression stringAgg = new FunctionCallExpression("STRING_AGG",
      stringAggArgs);
    columnList.add(stringAgg);
    query.setSelectList(columnList);

    TableReference outerProjectItems = TableReference.builder(target.getCatalog(),
        target.getSchema(), correspondingTable).build();
    ColumnReference itemIdOuter = new ColumnReference(outerProjectItems, "ItemId");
    // The inner reference names only the table, without catalog or schema, so it binds to the row
    // of the enclosing query.
    TableReference incomingItems = TableReference.builderForTable(target.getTable()).build();
    ColumnReference itemIdInner = new ColumnReference(incomingItems, "ItemId");
    Comparison join = new Comparison(itemIdOuter, Operator.EQUAL, itemIdInner);

    query.setWhere(join);
    query.setFrom(outerProjectItems);

    // The result keeps the item's alias, or its name when the alias is empty, so the output column
    // name does not change.
    String incomingColumnName = StringUtil.firstNonEmpty(item.getAlias(), item.getName());
    return new ViewItem(incomingColumnName, true, new SubQueryNode(query));
  }

  /**
   * Splits the comma-separated list and folds the columns left to right into nested ISNULL calls,
   * so "A,B,C" becomes ISNULL(ISNULL(A,B),C). Only the outermost expression gets the alias, and a
   * single column with an alias becomes an aliased ColumnReference. If the split yields no
   * columns, the result is null. With a null target, the columns reference the bare table name.
   */
  protected static Element buildCoalesceExpression(TableReference target,
    String table, String columns, String alias)
  {
    String splitColumns[] = StringUtil.split(columns, true, ",", true);
    ArrayList columnKeys = new ArrayList();
    for (String column : splitColumns)
    {
      if (target != null)
      {
        TableReference ref = TableReference.builder(target.getCatalog(),
          target.getSchema(), table).build();
        ColumnReference c = new ColumnReference(ref, column);
        columnKeys.add(c);
      }
      else
      {
        TableReference ref = TableReference.builderForTable(table).build();
        ColumnReference c = new ColumnReference(ref, column);
        columnKeys.add(c);
      }
    }
    Element returnVal = null;
    // for columns > 1, needs coalesce.
    for (int n = 0; n < columnKeys.size(); n++)
    {
      Element key = (Element)columnKeys.get(n);
      // last only decides whether the alias is attached at this step, and it is forced false when
      // there is no alias.
      boolean last = (n == (columnKeys.size() - 1));
      // When alias is empty, none is applied to the final expression.
      if (StringUtil.isNullOrEmpty(alias))
        last = false;
      if (returnVal == null)
      {
        if (last)
          returnVal = new ColumnReference(key.getTable(), key.getName(), alias);
        else
          returnVal = key;
      }
      else
      {
        ParameterList params = new ParameterList();
        params.add(returnVal);
        params.add(key);
        if (last)
          returnVal = new FunctionCallExpression("ISNULL", alias, params);
        else
          returnVal = new FunctionCallExpression("ISNULL", params);
      }
    }
    return returnVal;
  }
}
