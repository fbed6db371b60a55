package ObroRex;

/**
 * Moves frames between a source and a channel under its input and output locks. The hooks are the
 * subclass's; a negative state is closed.
 */
public abstract class FrameHandler {
  protected final Object lockIn;
  protected final Object lockOut;
  /**
   * Starts at 0, so a new handler is open until a negative state is set.
   */
  private int state;

  public FrameHandler(Object lockIn, Object lockOut) {
    this.lockIn = lockIn;
    this.lockOut = lockOut;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * Any negative state counts as closed; zero and positive states are open.
   */
  public boolean isClosed() {
    return state < 0;
  }

  protected abstract int available();

  protected abstract void setComplete(boolean complete);

  protected abstract void onPacket(byte[] packet);

  protected void flush() {
  }

  public void onError(int code, String message) {
  }
}
