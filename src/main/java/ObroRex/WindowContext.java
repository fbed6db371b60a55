package ObroRex;

/**
 * The window call a window function belongs to, as the function sees it.
 */
public interface WindowContext {
  /** Whether the OVER clause has a frame (ROWS or RANGE). */
  boolean hasFrame();

  /** Whether the OVER clause has an ORDER BY. */
  boolean isOrdered();
}
