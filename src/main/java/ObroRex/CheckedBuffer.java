package ObroRex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte buffer that also reads and writes its bytes as text (UTF-8 unless set otherwise).
 */
public class CheckedBuffer extends ByteArrayOutputStream {
  /**
   * Used by append, setText and getText. Change it before reading back text written with another
   * charset.
   */
  protected Charset charset = StandardCharsets.UTF_8;

  public byte[] getBytes() {
    return toByteArray();
  }

  public int length() {
    return count;
  }

  public void clear() {
    reset();
  }

  /** Replaces the contents with the first {@code len} bytes of {@code b}. */
  public void setBytes(byte[] b, int len) {
    reset();
    write(b, 0, len);
  }

  public void appendBytes(byte[] b, int len) {
    write(b, 0, len);
  }

  public void append(byte[] b, int len) {
    write(b, 0, len);
  }

  public void assign(CheckedBuffer other) {
    // Reads the other buffer's array and count directly, without copying through toByteArray.
    setBytes(other.buf, other.count);
  }

  /** Whether the contents are the first {@code len} bytes of {@code b}. */
  public boolean sameAs(byte[] b, int len) {
    // A null array never matches. Only the first len bytes of b are compared.
    return b != null && len == count && Arrays.equals(buf, 0, len, b, 0, len);
  }

  public void setText(String s) {
    reset();
    append(s);
  }

  public void append(String s) {
    // String.valueOf turns null into the text "null".
    writeBytes(String.valueOf(s).getBytes(charset));
  }

  public void appendInt(int i) {
    append(Integer.toString(i));
  }

  public String getText() {
    // Decodes only the first count bytes; the spare capacity of buf is ignored.
    return new String(buf, 0, count, charset);
  }

  public String text() {
    return getText();
  }

  public boolean textEquals(String s) {
    return getText().equals(s);
  }
}
