package ObroRex;

/**
 * Where a window frame starts or ends.
 */
public enum FrameBoundKind {
  /**
   * Only PRECEDING and FOLLOWING take an offset n, which FrameBound keeps.
   */
  UNBOUNDED_PRECEDING, PRECEDING, CURRENT_ROW, FOLLOWING, UNBOUNDED_FOLLOWING
}
