package ObroRex;

/**
 * A constructed DER element (a SEQUENCE unless its tag is set otherwise) whose content the subclass
 * reads field by field.
 */
public abstract class Asn1Constructed extends Asn1Element {
  public Asn1Constructed() {
    // 0x30 is the DER SEQUENCE tag.
    super(0x30);
  }

  @Override
  protected void setContent(byte[] content) {
    super.setContent(content);
    // The fields are read as soon as the content is set, so parse fills them.
    read(content, 0);
  }

  /** Reads the fields from pos in the content; returns the position reached. */
  protected abstract int read(byte[] buf, int pos);

  protected int peekTag(byte[] buf, int pos) {
    return buf[pos] & 0xff;
  }

  /** Ends a read; the bytes after the last field are left unread. */
  protected int finishRead(byte[] buf, int pos) {
    return pos;
  }
}
