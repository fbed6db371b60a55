package ObroRex;

/**
 * The state a transform keeps from row to row; a transform may give it as its value.
 */
public class TransformContext implements Value {
  /**
   * Whatever the transform keeps between rows; null until it is set.
   */
  private Object state;

  public Object getState() {
    return state;
  }

  public void setState(Object state) {
    this.state = state;
  }
}
