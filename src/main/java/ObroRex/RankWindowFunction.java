package ObroRex;

/**
 * RANK (the number of the first row of the row's peer group) and DENSE_RANK (the number of the
 * peer group), in ORDER BY order within the partition.
 */
public class RankWindowFunction extends PositionWindowFunction {
  public RankWindowFunction(WindowContext operator, RuntimeColumn argument, EvalContext context) {
    super(operator, argument, context);
  }

  @Override
  protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception {
    // The superclass counts this row into groups and groupStart before they are read.
    super.foldRow(state, value);
    // Any other name gives RANK. For example, ordered values 10, 10, 20 rank 1, 1, 3, and
    // dense-rank 1, 1, 2.
    boolean dense = ((FunctionExpression) getOperator()).getName().equalsIgnoreCase("DENSE_RANK");
    state.value = dense ? state.groups : state.groupStart;
    return state;
  }
}
