package ObroRex;

/**
 * Bytes that are already encoded and are written as they are.
 */
public class RawValue {
  private final byte[] encoded;

  public RawValue(byte[] encoded) {
    // The array is kept, not copied, so the caller's later changes show through.
    this.encoded = encoded;
  }

  public byte[] getEncoded() {
    return encoded;
  }
}
