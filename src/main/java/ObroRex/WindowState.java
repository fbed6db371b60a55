package ObroRex;

/**
 * The state of a window function: its value and the counts of the rows and peer groups of the
 * partition folded so far. The end of the current peer group is shared by copies, so a copy made
 * for a row reads it once the group is complete.
 */
public class WindowState extends ScalarValue implements Accumulator, Cloneable {
  long rows;
  long groups;
  long groupStart;
  /**
   * An array, so clones share it: a later peer row updates the end that earlier copies read.
   */
  long[] groupEnd = new long[1];

  public WindowState(Object value, int typeCode) {
    super(value, typeCode);
  }

  /** Counts a row; the first row of a partition starts over, a changed peer group begins a group. */
  void step(boolean first, boolean peerChanged) {
    if (first) {
      rows = 0;
      groups = 0;
    }
    rows++;
    if (first || peerChanged) {
      groups++;
      groupStart = rows;
      // A new group gets a fresh array, so copies from the earlier group keep that group's end.
      groupEnd = new long[1];
    }
    // Example: rows 1 and 2 are peers and row 3 starts a new group, giving groups 2 and groupStart
    // 3; copies of rows 1 and 2 read an end of 2.
    groupEnd[0] = rows;
  }

  @Override
  public Accumulator duplicate() {
    try {
      // Shallow: the copy shares groupEnd with this state.
      return (Accumulator) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void reset() {
    value = null;
    rows = 0;
    groups = 0;
    groupStart = 0;
    // A fresh array, so copies taken before the reset keep their end.
    groupEnd = new long[1];
  }
}
