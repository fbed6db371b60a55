package ObroRex;

/**
 * A DER element that writes itself: by default its {@code encoded} bytes; subclasses that build
 * their encoding override write.
 */
public class EncodableObject {
  protected byte[] encoded = ByteUtils.EMPTY_BYTES;

  public void write(ByteWriter out) throws PacketException {
    out.write(encoded);
  }

  public void encode(ByteWriter out) throws PacketException {
    // encode goes through write, so overriding write changes both.
    write(out);
  }
}
