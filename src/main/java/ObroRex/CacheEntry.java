package ObroRex;

/**
 * One entry of the object cache: its key and how many users hold it.
 */
public class CacheEntry {
  private final String key;
  private int count;

  /**
   * The count comes first, unlike the field order.
   */
  public CacheEntry(int count, String key) {
    this.count = count;
    this.key = key;
  }
}
