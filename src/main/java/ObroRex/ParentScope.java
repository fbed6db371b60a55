package ObroRex;

import java.util.List;

/**
 * The scope of the statement a result comes from: its table, criteria and items.
 */
public interface ParentScope {
  /** The table the statement reads or changes, or null. */
  TableName getTableName();

  String getSchemaName();

  /** The WHERE of a SELECT, UPDATE or DELETE; null when there is none. */
  FilterExpression getWhere();

  FilterExpression getCriteria();

  /** The statement's items: its select list, or its assigned columns. */
  ParameterList<Element> getElements();

  /** The items as a column collection. */
  ColumnCollection getColumns();

  /** The statement's table as a FROM item (a SELECT's first), or null. */
  TableReference getTarget();

  /** The statement, which names the source table. */
  SqlStatement getSource();

  /** The ORDER BY of a SELECT. */
  List<SortItem> getOrderBy();

  /** The key of the entity the statement names: its table's name. */
  default NodeKey getNodeKey() {
    // A statement without a table gives a null key.
    return getTableName();
  }
}
