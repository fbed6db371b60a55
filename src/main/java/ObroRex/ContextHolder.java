package ObroRex;

/**
 * The FROM item of the query a {@link QueryVisitor} is visiting on this thread, for the rewrites
 * it calls.
 */
public final class ContextHolder {
  /**
   * Held per thread: null on a thread until that thread sets it.
   */
  private static final ThreadLocal<TableReference> TARGET = new ThreadLocal<TableReference>();

  private ContextHolder() {
  }

  public static TableReference getCurrentTarget() {
    return TARGET.get();
  }

  /**
   * Package-private, so code outside ObroRex can read the target but never set it.
   */
  static void setCurrentTarget(TableReference target) {
    TARGET.set(target);
  }
}
