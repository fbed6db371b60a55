package ObroRex;

/**
 * Makes property sets.
 */
public class PropertySets {
  public static PropertySet create() {
    // Each call gives a new, empty set with no parent.
    return new PropertySet();
  }
}
