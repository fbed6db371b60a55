package ObroRex;

/**
 * Column sizes per JDBC type code: display size, precision and scale, with the caps a connection
 * sets (-1 = unset).
 */
public abstract class LimitProvider {
  /**
   * This is a shared instance that subclasses assign.
   */
  protected static LimitProvider instance;
  protected int defaultBinarySize = -1;
  protected int maxBinarySize = -1;
  /**
   * The numeric, date, time and timestamp sizes are not read from the connection. They stay -1
   * unless a subclass sets them.
   */
  protected int numericSize = -1;
  protected int booleanSize = -1;
  protected int dateSize = -1;
  protected int timeSize = -1;
  protected int timestampSize = -1;
  /**
   * 2000 also applies when the connection has no DefaultColumnSize.
   */
  private int stringLimit = 2000;

  protected LimitProvider(ConnectionContext conn) {
    // With no connection every cap stays -1 and the string limit stays 2000.
    if (conn != null) {
      this.defaultBinarySize = conn.getIntSetting("DefaultBinarySize", -1);
      this.maxBinarySize = conn.getIntSetting("MaxBinarySize", -1);
      this.booleanSize = conn.getIntSetting("BooleanColumnSize", -1);
      this.stringLimit = conn.getIntSetting("DefaultColumnSize", 2000);
    }
  }

  public int getStringLimit() {
    return this.stringLimit;
  }

  /** The display size of a column of type typeCode and requested size (-1 = none). */
  public abstract int resolveLimit(int typeCode, int requestedSize, int defaultValue, String name, boolean isNested);

  /** The precision of a type. */
  protected abstract int defaultPrecision(int typeCode);

  /** The scale of a type. */
  protected abstract int defaultScale(int typeCode);
}
