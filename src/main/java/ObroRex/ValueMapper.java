package ObroRex;

/**
 * Maps the values of a node's children onto one value.
 */
public class ValueMapper {
  /** One value built from a map of child values (MapBuilder). */
  public static class MappedValue {
  }
}
