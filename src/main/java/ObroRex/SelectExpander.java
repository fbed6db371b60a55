package ObroRex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Expands the select list of a query state's SELECT: each item stays, and the columns its
 * computed calls read are added once each, qualified with the table's name.
 */
public class SelectExpander {
  private final QueryState state;
  private final String qualifier;

  public SelectExpander(QueryState state, String qualifier) {
    this.state = state;
    this.qualifier = qualifier;
  }

  public Object execute(Session session) {
    // Every original item stays, in its original order.
    List<Element> items = new ArrayList<Element>(state.getQuery().getSelectList());
    // Insertion order keeps the added columns in first-seen order.
    Map<String, Element> added = new LinkedHashMap<String, Element>();
    for (Element item : items)
      if (item instanceof FunctionCallExpression)
        collect(item, added);
    return new ExpandedSelect(items, added.values());
  }

  private void collect(FilterNode node, Map<String, Element> added) {
    // Counts only when the element's expression is the node itself.
    if (node instanceof ColumnReference && ((Element) node).getExpression() == node) {
      String name = ((Element) node).getName();
      // With no qualifier, the added columns stay unqualified.
      TableReference table = qualifier == null ? null : TableReference.builderForTable(qualifier).build();
      // Keys are lowercased, so "Name" and "name" add one column, and the first spelling wins.
      added.putIfAbsent(name.toLowerCase(), new ColumnReference(table, name));
      return;
    }
    for (FilterNode child : QueryBinder.children(node))
      collect(child, added);
  }
}
