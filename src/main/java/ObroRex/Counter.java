package ObroRex;

/**
 * A running count, such as the cost of matching an item to a pattern (0 is exact).
 */
class Counter {
  /**
   * Starts at 0, which as a match cost means exact.
   */
  private int value;

  public void increment() {
    value++;
  }

  public int getValue() {
    return value;
  }
}
