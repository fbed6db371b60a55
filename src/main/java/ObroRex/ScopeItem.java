package ObroRex;

/**
 * A value stored in a scope under a name.
 */
public class ScopeItem {
  private final String name;
  private final Object value;

  /**
   * Neither argument is checked, so name or value may be null.
   */
  public ScopeItem(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public Object getValue() {
    return this.value;
  }
}
