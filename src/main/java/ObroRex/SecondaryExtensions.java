package ObroRex;

/**
 * The optional [1] block of a SignerInfo (unsigned attributes), kept raw.
 */
public class SecondaryExtensions extends Asn1Element {
  public SecondaryExtensions() {
    // 0xA1 is the context-specific, constructed tag [1] (0x80 | 0x20 | 1).
    super(0xA1);
  }
}
