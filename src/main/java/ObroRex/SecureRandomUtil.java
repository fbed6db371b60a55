package ObroRex;

import java.security.SecureRandom;

/**
 * Random bytes from one shared SecureRandom.
 */
public class SecureRandomUtil {
  /**
   * One instance is shared by all callers.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  public static byte[] generate(int n) {
    // n = 0 gives an empty array; a negative n throws NegativeArraySizeException.
    byte[] b = new byte[n];
    RANDOM.nextBytes(b);
    return b;
  }
}
