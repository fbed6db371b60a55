package ObroRex;

/**
 * A DataRow made empty with room for a number of slots.
 */
public class ArrayDataRow extends DataRow {
  /**
   * capacity sets the room for slots; the row starts empty.
   */
  public ArrayDataRow(int capacity) { super(capacity); }
}
