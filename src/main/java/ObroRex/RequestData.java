package ObroRex;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of a channel request, with its kind and offset.
 */
public class RequestData extends ByteArrayOutputStream {
  private int kind;
  private int offset;

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  /**
   * Appends one byte to the buffer, the same as write.
   */
  public void putByte(byte b) {
    write(b);
  }
}
