package ObroRex;

/**
 * A callback bound to its context and state, told of messages and of completion.
 */
public abstract class AbstractCallback {
  protected final CallbackContext context;
  /**
   * Kept as given for the callback's own use; this class never reads it.
   */
  protected final Object state;

  public AbstractCallback(CallbackContext context, Object state) {
    this.context = context;
    this.state = state;
  }

  public abstract void onMessage(int level, String message);

  public abstract void onComplete();
}
