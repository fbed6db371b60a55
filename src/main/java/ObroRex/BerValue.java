package ObroRex;

/**
 * A BER/DER value: its tag, and its content ({@code length} bytes of {@code data}), which
 * parseValue reads.
 */
public abstract class BerValue {
  protected int tag;
  protected int length;
  protected byte[] data;

  /**
   * Writes this value as one element through the writer.
   */
  public abstract void writeTo(BerWriter writer) throws DecodingException;

  /**
   * Fills the subclass from the first length bytes of data.
   */
  protected abstract void parseValue();
}
