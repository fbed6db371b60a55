package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Resolves the names of one query level against its FROM items. The items' columns lie side by
 * side in the level's row, in FROM order; a column reference gets its position there, and a name
 * not found here is looked up in the enclosing levels (a correlated reference). Wildcards expand
 * to the items' columns.
 */
public class QueryBinder {
  private final QueryBinder outer;
  private final List<String> names = new ArrayList<String>();
  private final List<ContextConfig> tables = new ArrayList<ContextConfig>();
  private final List<Integer> offsets = new ArrayList<Integer>();
  private int width;
  private boolean correlated;

  QueryBinder(QueryBinder outer) {
    this.outer = outer;
  }

  /**
   * Binds a SELECT whose FROM items' columns are given by their exposed names (lower case); the
   * returned root holds a copy with the wildcards expanded and every column bound.
   */
  public static SourceTable bind(SourceTable root, Hashtable<String, ContextConfig> contexts, Object outer)
      throws DataException {
    // The statement is cloned so that replacing the select list leaves the root's SELECT as it
    // was.
    SelectStatement select = (SelectStatement) root.getSelect().clone();
    QueryBinder binder = new QueryBinder(null);
    // Each FROM item and the items joined to it are added in order. That order fixes each item's
    // offset in the row.
    for (TableReference t : select.getTables())
      for (TableReference item = t; item != null; item = item.getJoinedSource()) {
        // The lookup uses the lower-cased exposed name, so the map's keys must be lower case. An
        // item without an entry fails the bind.
        ContextConfig columns = contexts.get(item.getExposedName().toLowerCase());
        if (columns == null)
          throw new DataException("The table [" + item.getExposedName() + "] has no known columns.");
        binder.add(item.getExposedName(), columns);
      }
    // Wildcards expand before binding so that the column references they produce are bound too.
    select.setSelectList(binder.expand(select.getSelectList()));
    binder.bindAll(select.getSelectList());
    binder.bind(select.getWhere());
    return new SourceTable(select);
  }

  /** Adds a FROM item's columns after those already added. */
  void add(String name, ContextConfig columns) {
    // With items of 3 and 2 columns, the offsets are 0 and 3 and width becomes 5.
    names.add(name);
    tables.add(columns);
    offsets.add(width);
    width += columns.size();
  }

  int width() {
    return width;
  }

  /** Whether a name was found in an enclosing level (also one of a derived table's). */
  boolean isCorrelated() {
    return correlated;
  }

  void markCorrelated() {
    correlated = true;
  }

  /** Whether a FROM item of this level has a column of that name. */
  boolean hasColumn(String name) {
    for (ContextConfig t : tables)
      if (t.indexOf(name) >= 0)
        return true;
    return false;
  }

  QueryBinder outer() {
    return outer;
  }

  /** The exposed name of the FROM item whose columns hold a position of the row. */
  String nameAt(int index) {
    // Searching back from the last item, the first offset not above index owns the position. With
    // offsets 0 and 3, position 4 is the second item's column 1. A negative index gives null.
    for (int i = tables.size() - 1; i >= 0; i--)
      if (index >= offsets.get(i))
        return names.get(i);
    return null;
  }

  /** Where the columns of the named FROM item start in the row. */
  int offsetOf(String name) {
    // The name must equal an added one, case included. An unknown name gives index -1, and get
    // throws.
    return offsets.get(names.indexOf(name));
  }

  /** The column at a position of this level's row. */
  RuntimeColumn columnAt(int index) {
    for (int i = tables.size() - 1; i >= 0; i--)
      if (index >= offsets.get(i))
        return tables.get(i).get(index - offsets.get(i));
    return null;
  }

  /** The select list with {@code *} and {@code t.*} replaced by the columns they stand for. */
  ParameterList<Element> expand(ParameterList<Element> items) throws DataException {
    ParameterList<Element> result = new ParameterList<Element>();
    for (Element e : items) {
      if (!(e instanceof WildcardItem)) {
        result.add(e);
        continue;
      }
      String q = e.getTable() == null ? null : e.getTable().getExposedName();
      boolean found = false;
      // An unqualified * takes every item in FROM order; t.* takes only the items whose name
      // matches, ignoring case.
      for (int i = 0; i < names.size(); i++) {
        if (q != null && !q.equalsIgnoreCase(names.get(i)))
          continue;
        found = true;
        TableReference ref = TableReference.builderForTable(names.get(i)).build();
        ContextConfig columns = tables.get(i);
        for (int c = 0; c < columns.size(); c++)
          if (!columns.get(c).isPseudoColumn() && !columns.get(c).isHidden())
            result.add(new ColumnReference(ref, columns.get(c).getName()));
      }
      if (!found)
        throw new DataException(q == null ? "SELECT * needs a FROM clause." : "The table [" + q + "] is not in the FROM clause.");
    }
    return result;
  }

  void bindAll(Iterable<? extends FilterNode> nodes) throws DataException {
    for (FilterNode n : nodes)
      bind(n);
  }

  /** Binds the column references of a node and its parts; subqueries bind when they run. */
  void bind(FilterNode node) throws DataException {
    if (node == null)
      return;
    // A column reference is its own expression only when it is a plain column. An item that wraps
    // another expression goes through children instead.
    if (node instanceof ColumnReference && ((Element) node).getExpression() == node) {
      resolve((ColumnReference) node, 0);
      return;
    }
    for (FilterNode child : children(node))
      bind(child);
  }

  private void resolve(ColumnReference column, int depth) throws DataException {
    String q = column.getTable() == null ? null : column.getTable().getExposedName();
    int found = -1;
    RuntimeColumn meta = null;
    // Every item is checked, so a name found in two items is ambiguous rather than taking the
    // first.
    for (int i = 0; i < names.size(); i++) {
      if (q != null && !q.equalsIgnoreCase(names.get(i)))
        continue;
      int c = tables.get(i).indexOf(column.getName());
      if (c < 0)
        continue;
      if (found >= 0)
        throw new DataException("The column name [" + column.getName() + "] is ambiguous.");
      found = offsets.get(i) + c;
      meta = tables.get(i).get(c);
    }
    if (found >= 0) {
      column.index = found;
      column.depth = depth;
      column.dataType = meta.getType();
      return;
    }
    // Not found here: this level is marked correlated, and the outer level resolves the name with
    // depth one more. Depth is the number of frames evaluation climbs.
    if (outer != null) {
      correlated = true;
      outer.resolve(column, depth + 1);
      return;
    }
    throw new DataException("The column [" + (q == null ? "" : q + ".") + column.getName() + "] was not found.");
  }

  /** The parts of a node that are evaluated with it (not those of subqueries). */
  static List<FilterNode> children(FilterNode node) {
    // Subquery nodes are not listed, so their columns are bound by their own binder when they run.
    List<FilterNode> c = new ArrayList<FilterNode>();
    if (node instanceof Comparison) {
      c.add(((Comparison) node).getLeft());
      c.add(((Comparison) node).getRight());
    } else if (node instanceof LogicalExpression) {
      c.add(((LogicalExpression) node).getLeft());
      c.add(((LogicalExpression) node).getRight());
    } else if (node instanceof NotCondition) {
      c.add(((NotCondition) node).getOperand());
    } else if (node instanceof ProcessingNode) {
      c.add(((ProcessingNode) node).getNode());
    } else if (node instanceof FunctionCallExpression) {
      c.addAll(((FunctionCallExpression) node).getArguments());
    } else if (node instanceof BinaryExpression) {
      c.add(((BinaryExpression) node).getLeft());
      c.add(((BinaryExpression) node).getRight());
    } else if (node instanceof ExpressionList) {
      for (FilterNode i : ((ExpressionList) node).getItems())
        c.add(i);
    } else if (node instanceof Element && ((Element) node).getExpression() != node) {
      c.add(((Element) node).getExpression());
    }
    return c;
  }
}
