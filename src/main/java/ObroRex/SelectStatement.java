package ObroRex;

/**
 * {@code SELECT [DISTINCT] items [FROM ...] [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT/OFFSET]},
 * optionally followed by {@code UNION [ALL]} and the next SELECT.
 */
public class SelectStatement extends SqlStatement {
  private ParameterList<Element> columns = new ParameterList<Element>();
  private boolean distinct;
  private ParameterList<TableReference> tables = new ParameterList<TableReference>();
  private FilterExpression where;
  private ParameterList<Element> groupBy = new ParameterList<Element>();
  private FilterExpression having;
  private ParameterList<SortItem> orderBy = new ParameterList<SortItem>();
  private Element limit;
  private Element offset;
  private SelectStatement union;
  private boolean unionAll;

  /** {@code parent}: the statement this one is built for; a SELECT is read on its own. */
  public SelectStatement(SqlStatement parent) {
  }

  /** A statement with the clauses of another (the flag only sets this constructor apart). */
  SelectStatement(SelectStatement other, boolean same) {
    // The lists are shared, not copied, so a change to one statement's lists shows in the other.
    columns = other.columns;
    distinct = other.distinct;
    tables = other.tables;
    where = other.where;
    groupBy = other.groupBy;
    having = other.having;
    orderBy = other.orderBy;
    limit = other.limit;
    offset = other.offset;
    union = other.union;
    unionAll = other.unionAll;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.SELECT;
  }

  public ParameterList<Element> getSelectList() {
    return columns;
  }

  /**
   * Raw type: the list's elements are not checked here.
   */
  public void setSelectList(ParameterList columns) {
    this.columns = columns;
  }

  public void setColumns(ParameterList columns) {
    setSelectList(columns);
  }

  public boolean isDistinct() {
    return distinct;
  }

  void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  /** The FROM items; each may carry joined items. */
  public ParameterList<TableReference> getTables() {
    return tables;
  }

  public ParameterList<TableReference> getSources() {
    return tables;
  }

  /** The first FROM item, or null. */
  @Override
  public TableReference getTarget() {
    // Used as the target even when the FROM holds several items or a join.
    return tables.isEmpty() ? null : tables.get(0);
  }

  public void setFrom(TableReference table) {
    tables = new ParameterList<TableReference>();
    tables.add(table);
  }

  /** FROM the table (its schema and name). */
  public void setTable(TableRef table) {
    setFrom(TableReference.of(null, table.getTableName(), table.getName()).build());
  }

  /** The single table of the FROM clause, or null. */
  @Override
  public TableName getTableName() {
    TableReference t = tables.size() == 1 ? tables.get(0) : null;
    // Null for zero or several FROM items, a derived table or a join; only one plain table gives a
    // name.
    return t == null || t.isDerivedTable() || t.isJoin() ? null : t.getTableName();
  }

  /** The name the first FROM item's columns are qualified with. */
  public String getAlias() {
    return tables.isEmpty() ? null : tables.get(0).getExposedName();
  }

  public FilterExpression getWhere() {
    return where;
  }

  public void setWhere(FilterExpression where) {
    this.where = where;
  }

  public void setCriteria(FilterExpression where) {
    setWhere(where);
  }

  public ParameterList<Element> getGroupBy() {
    return groupBy;
  }

  public FilterExpression getHaving() {
    return having;
  }

  void setHaving(FilterExpression having) {
    this.having = having;
  }

  public ParameterList<SortItem> getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(ParameterList orderBy) {
    this.orderBy = orderBy;
  }

  public Element getLimit() {
    return limit;
  }

  public Element getOffset() {
    return offset;
  }

  /**
   * Set together; a null leaves that clause out of the text.
   */
  void setLimit(Element limit, Element offset) {
    this.limit = limit;
    this.offset = offset;
  }

  public SelectStatement getUnion() {
    return union;
  }

  public boolean isUnionAll() {
    return unionAll;
  }

  void setUnion(SelectStatement union, boolean all) {
    this.union = union;
    this.unionAll = all;
  }

  /** A copy whose lists can be changed apart from this statement's. */
  @Override
  public Object clone() {
    // Select items are cloned one by one. Tables, GROUP BY and ORDER BY get new lists of the same
    // elements. where, having, limit, offset and union are not replaced here.
    SelectStatement c = (SelectStatement) super.clone();
    c.columns = new ParameterList<Element>();
    for (Element e : columns)
      c.columns.add((Element) e.clone());
    c.tables = new ParameterList<TableReference>();
    c.tables.addAll(tables);
    c.groupBy = new ParameterList<Element>();
    c.groupBy.addAll(groupBy);
    c.orderBy = new ParameterList<SortItem>();
    c.orderBy.addAll(orderBy);
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append(distinct ? "SELECT DISTINCT " : "SELECT ");
    String sep = "";
    for (Element e : columns) {
      sb.append(sep);
      f.append(e, sb);
      // A column's alias equal to its name is dropped, so "id AS id" prints as "id". The test is
      // case-sensitive, so alias "ID" on "id" is still written.
      if (e.getAlias() != null && !(e instanceof ColumnReference && e.getAlias().equals(e.getName())))
        sb.append(" AS ").append(f.identifier(e.getAlias()));
      sep = ", ";
    }
    if (!tables.isEmpty()) {
      sb.append(" FROM ");
      formatList(f, sb, tables);
    }
    if (where != null) {
      sb.append(" WHERE ");
      f.append(where, sb);
    }
    if (!groupBy.isEmpty()) {
      sb.append(" GROUP BY ");
      formatList(f, sb, groupBy);
    }
    if (having != null) {
      sb.append(" HAVING ");
      f.append(having, sb);
    }
    // The union's SELECT is written whole, with its own ORDER BY and LIMIT. This statement's ORDER
    // BY, LIMIT and OFFSET follow after the whole chain.
    if (union != null) {
      sb.append(unionAll ? " UNION ALL " : " UNION ");
      union.format(f, sb);
    }
    // Only the first item gets " ORDER BY "; an empty list writes nothing.
    sep = " ORDER BY ";
    for (SortItem s : orderBy) {
      sb.append(sep);
      s.format(f, sb);
      sep = ", ";
    }
    if (limit != null) {
      sb.append(" LIMIT ");
      f.append(limit, sb);
    }
    // OFFSET is written even when no LIMIT is set.
    if (offset != null) {
      sb.append(" OFFSET ");
      f.append(offset, sb);
    }
  }
}
