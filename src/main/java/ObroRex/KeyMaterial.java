package ObroRex;

import java.util.Arrays;

/**
 * The secret of a crypto session: its type and its key.
 */
public class KeyMaterial {
  int type;
  byte[] key = new byte[0];

  /** Wipes the key. */
  public void reset() {
    // The bytes are zeroed in place. The array length and type stay as they are.
    Arrays.fill(key, (byte) 0);
  }
}
