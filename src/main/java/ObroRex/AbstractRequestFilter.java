package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the WHERE, ORDER BY and select list of a statement into a request: AND-ed comparisons
 * of a column with values and the sort go to the callbacks; what a callback rejects, and every
 * OR and NOT group, is recorded as a ValidationError and left to the engine to evaluate.
 */
public abstract class AbstractRequestFilter {
  protected SqlOperation operation;
  protected TableMetadata table;
  protected final List<ValidationError> errors = new ArrayList<ValidationError>();
  protected final ParentScope statement;
  protected final ColumnResolver columnResolver;
  protected String requestPath;
  /** How many leading ORDER BY items the request sorts by. */
  protected int sortedPrefix;

  /** Finds the table's columns by name; an unknown name is an error. */
  protected static class ColumnResolver {
    private final ContextConfig columns;

    ColumnResolver(ContextConfig columns) {
      this.columns = columns;
    }

    public RuntimeColumn findColumn(String name) throws DataException {
      return columns.getColumn(name);
    }
  }

  protected AbstractRequestFilter(ParentScope scope, ContextConfig columns) {
    this.statement = scope;
    this.columnResolver = new ColumnResolver(columns);
  }

  /** Walks the condition and the ORDER BY; true when every part was taken. */
  public boolean validate(FilterNode filter) {
    // A null filter counts as fully taken; the ORDER BY is still walked.
    boolean taken = filter == null || acceptNode(filter);
    boolean leading = true;
    sortedPrefix = 0;
    for (SortItem item : statement.getOrderBy()) {
      // Every sort item is offered even after one fails, so the result covers them all.
      boolean sorts = acceptSort(item);
      taken &= sorts;
      leading &= sorts;
      // Only the run of accepted items from the start counts, e.g. accepted, rejected, accepted
      // gives 1.
      sortedPrefix += leading ? 1 : 0;
    }
    return taken;
  }

  public boolean accept(QueryFilter filter) {
    return validate((FilterNode) filter);
  }

  /** Takes the statement's WHERE and builds the request; an endpoint no criteria fill is an error. */
  public void build() throws DataException {
    validate(statement.getWhere());
    processColumns();
    // Built when no path is set yet, or when the path still holds a { placeholder.
    if (requestPath == null || requestPath.contains("{")) {
      buildRequest();
    }
  }

  /** The path and query string of the request. */
  public String getQueryText() {
    return requestPath;
  }

  private boolean acceptNode(FilterNode node) {
    try {
      if (node instanceof LogicalExpression && ((LogicalExpression) node).getOperator() == LogicalOperator.And) {
        boolean left = acceptNode(((LogicalExpression) node).getLeft());
        // The right side is walked even when the left failed, so both sides record their
        // rejections.
        return acceptNode(((LogicalExpression) node).getRight()) && left;
      }
      // OR groups and NOT conditions go to acceptGroup whole.
      if (node instanceof LogicalExpression || node instanceof NotCondition) {
        return acceptGroup(new ProcessingNode(node), true);
      }
      if (node instanceof Comparison && ((Comparison) node).getColumnName() != null) {
        Comparison c = (Comparison) node;
        ColumnValue column = new ColumnValue();
        column.metadata = columnResolver.findColumn(c.getColumnName());
        ColumnValue value = new ColumnValue();
        Element right = c.getRight();
        if (right instanceof ExpressionList) {
          FilterNode[] items = ((ExpressionList) right).getItems();
          String[] values = new String[items.length];
          for (int i = 0; i < items.length; i++) {
            // One item that is not a literal rejects the whole comparison.
            if (!(items[i] instanceof Literal)) {
              return reject(node);
            }
            values[i] = ((Literal) items[i]).asString(null);
          }
          value.setValues(values);
        } else if (right instanceof Literal && !((Literal) right).isParameter()) {
          value.value = ((Literal) right).asString(null);
          value.rawValue = value.value;
        } else {
          return reject(node);
        }
        Operator op = c.getOperator() == Operator.IN ? Operator.EQUAL : c.getOperator();
        // A false from the callback is recorded as a rejection.
        return acceptComparison(op, column, value, false, node) || reject(node);
      }
    } catch (DataException e) {
      // an unknown column: the engine reports it
    }
    return reject(node);
  }

  private boolean reject(FilterNode node) {
    // A node is recorded once, however many paths reject it.
    for (ValidationError e : errors) {
      if (e.getItem() == node) {
        return false;
      }
    }
    errors.add(new ValidationError(node, ErrorLocation.Where));
    return false;
  }

  protected abstract boolean acceptGroup(ProcessingNode filter, boolean isGroup);

  public abstract void processColumns() throws DataException;

  public abstract boolean acceptColumn(Element column);

  public abstract boolean acceptComparison(Operator operator, ColumnValue column, ColumnValue value, boolean breaksFolding,
      FilterNode node) throws DataException;

  public abstract boolean acceptSort(SortItem item);

  protected abstract void buildRequest() throws DataException;
}
