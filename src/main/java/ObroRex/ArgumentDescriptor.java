package ObroRex;

/**
 * A value a mutation sends: the input path it goes to and its text.
 */
public class ArgumentDescriptor {
  private final String path;
  private final String value;

  /**
   * Both values are kept as given for the mutation.
   */
  public ArgumentDescriptor(String path, String value) {
    this.path = path;
    this.value = value;
  }

  public String getPath() {
    return path;
  }

  public String getValue() {
    return value;
  }
}
