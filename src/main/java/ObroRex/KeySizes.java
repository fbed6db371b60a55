package ObroRex;

/**
 * The key sizes, in bits, that a cipher accepts and uses by default.
 */
public class KeySizes {
  /**
   * All three sizes are in bits. This class does not check their order.
   */
  protected int minKeySize;
  protected int defaultKeySize;
  protected int maxKeySize;
}
