package ObroRex;

/**
 * Checks of the engine's own invariants.
 */
final class Preconditions {
  private Preconditions() {
  }

  /**
   * A false condition throws IllegalStateException with a fixed message that names no detail.
   */
  static void check(boolean condition) {
    if (!condition)
      throw new IllegalStateException("An internal condition of the query analysis does not hold.");
  }
}
