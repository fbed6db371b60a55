package ObroRex;

/**
 * The value an expression gives for a row.
 */
public class EvalResult {
  private final Object value;

  /**
   * The value may be null and is stored unconverted.
   */
  public EvalResult(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
