package ObroRex;

/**
 * A DataRow as the window stage groups it; the engine makes its rows of this kind.
 */
public class PartitionRow extends DataRow {
  public PartitionRow(Object[] values) { super(values); }
}
