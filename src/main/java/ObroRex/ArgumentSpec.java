package ObroRex;

/**
 * How a query-valued function gives its values: their format (null: the default).
 */
public class ArgumentSpec {
  private final Object format;

  /**
   * A null format stands for the default.
   */
  public ArgumentSpec(Object format) {
    this.format = format;
  }

  public Object getFormat() {
    return format;
  }
}
