package ObroRex;

import java.sql.Types;

/**
 * CUME_DIST: the share of the partition's rows that come before the row or are its peers. A row's
 * value is read once its peer group is complete.
 */
public class DistributionWindowFunction extends PositionWindowFunction {
  public DistributionWindowFunction(WindowContext operator, RuntimeColumn argument, EvalContext context) {
    super(operator, argument, context);
  }

  @Override
  protected Object argumentAt(ArgumentContext row, int index, boolean unsigned) {
    return row.size() > index && row.get(index) != null ? row.get(index) : new Share();
  }

  @Override
  protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception {
    WindowOperator op = (WindowOperator) getOperator();
    // The peer group ends whenever the peer change is non-zero.
    state.step(op.isFirstInPartition(), op.getPeerChange() != 0);
    ((Share) state).partitionSize = op.getPartitionSize();
    return state;
  }

  /** The share of the rows up to the end of the peer group. */
  static final class Share extends WindowState {
    int partitionSize;

    Share() {
      super(null, Types.DOUBLE);
    }

    @Override
    public Object getValue() {
      // With 4 rows and the group ending at row 3, 3 / 4 = 0.75. Size 0 gives null, not NaN or
      // infinity.
      return partitionSize == 0 ? null : (double) groupEnd[0] / partitionSize;
    }
  }
}
