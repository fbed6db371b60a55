package ObroRex;

/**
 * A named value of a request, such as a query parameter; each pair is its own key.
 */
public class NameValuePair {
  /**
   * There is no equals, so two pairs with the same name and value are still distinct keys.
   */
  public final String name;
  public final String value;

  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
