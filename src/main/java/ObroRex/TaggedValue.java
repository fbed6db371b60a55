/*
 * Each add appends one value's encoding after the content so far, and getEncoded serializes the
 * whole element through the inherited write.
 */
package ObroRex;

/**
 * A context-tagged element built from raw encoded values.
 */
public class TaggedValue extends Asn1Element {
  public TaggedValue(int tag) {
    super(tag);
  }

  public void add(RawValue value) {
    ByteWriter out = new ByteWriter();
    out.write(content);
    out.write(value.getEncoded());
    // Content is replaced by the longer copy, so the values already added keep their order.
    content = out.toByteArray();
  }

  public byte[] getEncoded() {
    ByteWriter out = new ByteWriter();
    write(out);
    return out.toByteArray();
  }
}
