package ObroRex;

/**
 * Makes keys of values.
 */
public class Keys {
  /**
   * Each call makes a new Key. Keys compare by value, not by identity.
   */
  public static Key of(Value value) {
    return new Key(value);
  }
}
