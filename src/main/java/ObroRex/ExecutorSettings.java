package ObroRex;

/**
 * How a throttled stage runs statements: how many at once (maxThreads, when async) and its queue.
 */
public class ExecutorSettings {
  /**
   * This instance is shared by every caller, so call copy() before setting anything on it.
   */
  public static final ExecutorSettings DEFAULT = new ExecutorSettings();

  private int queueSize;
  private int maxThreads = 1;
  private int minThreads = 1;
  private boolean async;

  /**
   * Returns a separate instance, so changing the copy leaves the original as it was.
   */
  public ExecutorSettings copy() {
    ExecutorSettings c = new ExecutorSettings();
    c.queueSize = queueSize;
    c.maxThreads = maxThreads;
    c.minThreads = minThreads;
    c.async = async;
    return c;
  }

  public void setQueueSize(int queueSize) {
    this.queueSize = queueSize;
  }

  public void setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public void setMinThreads(int minThreads) {
    this.minThreads = minThreads;
  }

  public void setAsync(boolean async) {
    this.async = async;
  }

  /** How many statements may run at once: maxThreads when async, else one. */
  public int getConcurrency() {
    // queueSize and minThreads play no part here. For example, async with maxThreads 4 gives 4,
    // async with 0 gives 1, and not async gives 1 whatever maxThreads is.
    return async ? Math.max(1, maxThreads) : 1;
  }
}
