/*
 * Holds a DER INTEGER as a long, read from its two's-complement content and re-encoded in minimal
 * form on each write.
 */
package ObroRex;

import java.math.BigInteger;

/**
 * A DER INTEGER that fits a long.
 */
public class Asn1Integer extends Asn1Element {
  public long value;

  public Asn1Integer() {
    super(0x02);
  }

  @Override
  protected void setContent(byte[] content) {
    super.setContent(content);
    value = new BigInteger(content).longValue();
  }

  @Override
  public void write(ByteWriter out) {
    // Rebuilding the content here lets a value assigned directly to the field reach the output.
    content = BigInteger.valueOf(value).toByteArray();
    super.write(out);
  }
}
