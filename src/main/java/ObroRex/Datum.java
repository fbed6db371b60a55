package ObroRex;

/**
 * A value as a function reads it.
 */
public interface Datum {
  /**
   * Window functions read their offset and default arguments through this.
   */
  Object getValue();
}
