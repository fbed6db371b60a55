package ObroRex;

/**
 * A row as expressions read it: the values by position and an id that changes with the row.
 */
public interface ArgumentContext {
  int size();

  Object get(int index);

  Object argumentAt(int index);

  /**
   * Changes with the row, so a value kept for one row can be told stale.
   */
  int getStateId();
}
