package ObroRex;

/**
 * ContextConfig as a table's column list: update() numbers the columns by position.
 */
public class ContextProvider extends ContextConfig {
  public ContextProvider() {
  }

  public ContextProvider(RuntimeColumn[] columns) {
    super(columns);
  }

  /** Sets each column's index to its position. */
  public void update() {
    // Call after columns are added, removed or reordered, or earlier indexes go stale.
    for (int i = 0; i < size(); i++)
      get(i).index = i;
  }

  public ConfigNode[] toArray() {
    return getColumns();
  }
}
