package ObroRex;

import java.sql.Types;

/**
 * ROW_NUMBER: the row's number in its partition, in ORDER BY order. The ranking and offset
 * functions built on it need an ORDER BY and refuse DISTINCT.
 */
public class PositionWindowFunction extends WindowFunction {
  public PositionWindowFunction(WindowContext operator, RuntimeColumn argument, EvalContext context) {
    super(operator, argument, context);
  }

  @Override
  protected Object argumentAt(ArgumentContext row, int index, boolean unsigned) {
    // ROW_NUMBER takes no argument, so a missing or null one gets a fresh empty BIGINT state.
    return row.size() > index && row.get(index) != null ? row.get(index) : new WindowState(null, Types.BIGINT);
  }

  @Override
  public void validateArguments(String name, ExpressionArgs argument, ExpressionArgs partitionBy,
      ExpressionArgs orderBy, boolean distinct) throws Exception {
    if (orderBy == null)
      checkOrderBy(name);
    if (distinct)
      checkDistinct(name);
  }

  @Override
  protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception {
    WindowOperator op = (WindowOperator) getOperator();
    state.step(op.isFirstInPartition(), op.getPeerChange() != 0);
    // The row number is the state's row count after the step; the folded value plays no part.
    state.value = state.rows;
    return state;
  }
}
