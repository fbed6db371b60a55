package ObroRex;

/**
 * A task of a host that goes on only while its connection is active.
 */
public abstract class GuardedTask {
  /**
   * Set once at construction and shared with the subclass.
   */
  protected final TaskHost host;

  protected GuardedTask(TaskHost host) {
    this.host = host;
  }

  protected abstract boolean isConnectionActive();
}
