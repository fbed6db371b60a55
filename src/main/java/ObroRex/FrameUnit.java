package ObroRex;

/**
 * How a window frame counts: by rows, or by ranges of equal ORDER BY values.
 */
public enum FrameUnit {
  /**
   * ROWS counts single rows; RANGE groups rows whose ORDER BY values are equal.
   */
  ROWS, RANGE
}
