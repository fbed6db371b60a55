package ObroRex;

/**
 * The signature of a SignerInfo, an OCTET STRING kept raw.
 */
public class PaddingElement extends Asn1Element {
  public PaddingElement() {
    // 0x04 is the ASN.1 OCTET STRING tag.
    super(0x04);
  }
}
