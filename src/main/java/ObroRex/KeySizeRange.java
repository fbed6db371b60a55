package ObroRex;

/**
 * Allowed sizes in bits: from min to max in steps of step (0: min only).
 */
public class KeySizeRange {
  public final int min;
  public final int max;
  public final int step;

  public KeySizeRange(int min, int max, int step) {
    this.min = min;
    this.max = max;
    this.step = step;
  }

  public boolean allows(int bits) {
    // For min 128, max 256 and step 64, the allowed sizes are 128, 192 and 256. With step 0 only
    // min is allowed.
    return bits == min || step > 0 && bits > min && bits <= max && (bits - min) % step == 0;
  }
}
