package ObroRex;

/**
 * A function's state kept in a row slot: a frame copies it to give a row its value, and starts it
 * over when a frame or partition begins.
 */
public interface Accumulator extends FieldValue {
  /**
   * The copy a row takes as its value while the slot goes on accumulating.
   */
  Accumulator duplicate();

  void reset();
}
