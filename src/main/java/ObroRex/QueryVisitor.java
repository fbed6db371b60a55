package ObroRex;

/**
 * Walks the select list of a query and lets a subclass replace its items: column references in
 * {@link #rewriteTableReference(Element)}, any item in {@link #visitExpression(FilterNode)}.
 * While it walks, {@link ContextHolder#getCurrentTarget()} is the query's FROM item.
 */
public abstract class QueryVisitor {
  /** Replaces the query's select items by their rewrites; true when one was replaced. */
  protected boolean processQuery(ParentScope query) throws Exception {
    // The caller's target is saved so that a nested walk leaves the outer query's target in place.
    TableReference previous = ContextHolder.getCurrentTarget();
    ContextHolder.setCurrentTarget(query.getTarget());
    try {
      boolean changed = false;
      ParameterList<Element> items = query.getElements();
      for (int i = 0; i < items.size(); i++) {
        Element item = rewriteTableReference(items.get(i));
        // A replacement is found by identity: a new but equal item still counts as a change.
        changed |= item != items.get(i);
        items.set(i, item);
      }
      return changed;
    } finally {
      // Restored even when a rewrite throws.
      ContextHolder.setCurrentTarget(previous);
    }
  }

  /** The rewrite of a select item; by default that of {@link #visitExpression(FilterNode)}. */
  protected Element rewriteTableReference(Element item) throws DataException {
    try {
      return (Element) visitExpression(item);
    } catch (DataException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorReport.wrap(e);
    }
  }

  /** The rewrite of an expression; by default itself. */
  protected FilterNode visitExpression(FilterNode expr) throws Exception {
    return expr;
  }
}
