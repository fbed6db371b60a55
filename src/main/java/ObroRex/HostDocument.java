package ObroRex;

import java.nio.charset.StandardCharsets;

/**
 * A document part of a message: its bytes, read as UTF-8 text.
 */
class HostDocument extends BaseConnection {
  /**
   * Never null: it starts as emptyBytes and reset puts that back.
   */
  protected byte[] bytes = emptyBytes;

  public HostDocument(Object parent, Object owner) {
    super(owner);
  }

  public byte[] getBytes() {
    return bytes;
  }

  public String getText() {
    // Byte sequences that are not valid UTF-8 turn into replacement characters.
    return new String(bytes, StandardCharsets.UTF_8);
  }

  @Override
  public void reset() {
    super.reset();
    bytes = emptyBytes;
  }
}
