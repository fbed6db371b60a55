package ObroRex;

import java.sql.Types;

/**
 * NTILE's state: the bucket of the current row when the partition's rows are dealt into the given
 * number of buckets, the first buckets taking one row more when they do not divide evenly.
 */
public class NtileState extends WindowState {
  private long buckets;

  public NtileState(long buckets) {
    super(null, Types.BIGINT);
    this.buckets = buckets;
  }

  public void init(long buckets, int partitionSize, boolean firstRowOfPartition) {
    this.buckets = buckets;
    // After step, rows - 1 is the row's 0-based place in its partition.
    step(firstRowOfPartition, true);
    // Zero buckets makes this division throw ArithmeticException.
    long size = partitionSize / buckets;
    long larger = partitionSize % buckets;
    long row = rows - 1;
    // Example with 10 rows and 3 buckets: size 3 and larger 1. Rows 0-3 go to bucket 1, rows 4-6
    // to bucket 2 and rows 7-9 to bucket 3.
    value = row < larger * (size + 1) ? row / (size + 1) + 1 : larger + (row - larger * (size + 1)) / size + 1;
  }
}
