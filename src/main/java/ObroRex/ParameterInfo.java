package ObroRex;

/**
 * One parameter of a prepared statement: its position (1-based), the column it binds to (or null)
 * and its SQL type.
 */
public class ParameterInfo {
  /**
   * Counts from 1, as PreparedStatement's set methods number parameters.
   */
  private final int index;
  private final String name;
  private final int type;

  public ParameterInfo(int index, String name, int type) {
    this.index = index;
    this.name = name;
    this.type = type;
  }

  public int getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }
}
