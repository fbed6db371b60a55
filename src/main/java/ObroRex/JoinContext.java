package ObroRex;

import java.util.List;

/**
 * What a join operator joins: the type, the right side's rows, both sides' widths, and the ON
 * condition with what evaluates it.
 */
class JoinContext {
  final JoinType type;
  final List<DataRow> right;
  final int leftWidth;
  final int rightWidth;
  private final FilterNode condition;
  private final QueryEvaluator evaluator;
  private final QueryBinder binder;
  private final QueryEvaluator.Frame outer;

  JoinContext(JoinType type, List<DataRow> right, int leftWidth, int rightWidth, FilterNode condition,
      QueryEvaluator evaluator, QueryBinder binder, QueryEvaluator.Frame outer) {
    this.type = type;
    this.right = right;
    this.leftWidth = leftWidth;
    this.rightWidth = rightWidth;
    this.condition = condition;
    this.evaluator = evaluator;
    this.binder = binder;
    this.outer = outer;
  }

  /** Whether the ON condition holds for a joined row (always, without one). */
  boolean holds(ArgumentContext joined) throws Exception {
    // joined must be a DataRow, or the cast throws ClassCastException. Each test gets a new frame
    // chained to the outer frame, which is passed on as given.
    return condition == null || evaluator.test(condition, new QueryEvaluator.Frame((DataRow) joined, binder, outer));
  }
}
