package ObroRex;

/**
 * One side of a comparison split by ConnectionUtil.splitComparison, under the name the REST write
 * executor uses: the column it names, or the value it gives.
 */
public class OperandValue extends ColumnValue {
  public ConfigNode getNode() {
    // Returns the same node as getColumnNode; only the name differs.
    return getColumnNode();
  }
}
