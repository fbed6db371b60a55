package ObroRex;

import java.sql.Types;

/**
 * A state whose value is a number worked out from the row's place in its partition: the relative
 * rank, (rank - 1) / (rows - 1), 0 for a partition of one row.
 */
public class NumericState extends AggregateState {
  public NumericState(double value) {
    this.value = value;
    this.typeCode = Types.DOUBLE;
  }

  public void configure(int partitionSize, boolean firstRow, boolean peerChanged) {
    step(firstRow, peerChanged);
    // With 5 rows and a rank of 3, (3 - 1) / 4 = 0.5. The double cast keeps the fraction.
    value = partitionSize > 1 ? (groupStart - 1) / (double) (partitionSize - 1) : 0.0;
  }
}
