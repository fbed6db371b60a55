package ObroRex;

import java.util.concurrent.Semaphore;

/**
 * Lets at most as many statements through at once as its settings allow (MaxThreads); the others
 * wait. A statement started by one already running on the same thread goes through at once.
 */
public class ThrottledExecutor extends BaseMetadataConnection {
  private final Semaphore permits;
  private final ThreadLocal<Integer> depth = new ThreadLocal<Integer>();

  public ThrottledExecutor(ConnectionInfo info, ExecutionStage next, ExecutorSettings settings) {
    super(info, next);
    // Fair, so waiting statements go through in the order they arrived.
    this.permits = new Semaphore(settings.getConcurrency(), true);
  }

  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    Integer held = depth.get();
    // Only a thread's outermost call takes a permit; nested calls would otherwise deadlock once
    // all permits are held.
    if (held == null) {
      permits.acquire();
    }
    depth.set(held == null ? 1 : held + 1);
    try {
      return super.execute(context, options, limit);
    } finally {
      // The outermost call frees the permit; inner calls restore the outer depth.
      if (held == null) {
        depth.remove();
        permits.release();
      } else {
        depth.set(held);
      }
    }
  }
}
