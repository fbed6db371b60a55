package ObroRex;

/** Allowed sizes under another name; see KeySizeRange. */
public class KeySpec extends KeySizeRange {
  /**
   * The same allows rule as KeySizeRange applies.
   */
  public KeySpec(int min, int max, int step) {
    super(min, max, step);
  }
}
