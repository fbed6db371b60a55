package ObroRex;

/**
 * A point in time, compared by its milliseconds since 1970.
 */
public class ValueBuilder {
  private final long millis;

  public ValueBuilder(long millis) {
    this.millis = millis;
  }

  public long longValue() {
    return millis;
  }
}
