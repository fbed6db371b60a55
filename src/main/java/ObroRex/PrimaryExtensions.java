package ObroRex;

/**
 * The optional [0] block of a SignerInfo (signed attributes), kept raw.
 */
public class PrimaryExtensions extends Asn1Element {
  public PrimaryExtensions() {
    // 0xA0 is the ASN.1 context-specific, constructed tag [0].
    super(0xA0);
  }
}
