package ObroRex;

/**
 * Byte buffer for salts, digests and random data.
 */
public class HashBuffer extends CheckedBuffer {
  public void copyFrom(HashBuffer other) {
    assign(other);
  }

  public byte getByte(int i) {
    // An index outside buf throws ArrayIndexOutOfBoundsException.
    return buf[i];
  }
}
