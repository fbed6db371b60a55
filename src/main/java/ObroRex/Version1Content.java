package ObroRex;

/**
 * The signer identifier of a version 1 SignerInfo: IssuerAndSerialNumber, a SEQUENCE kept raw.
 */
public class Version1Content extends Asn1Element {
  public Version1Content() {
    // 0x30 is the DER tag of a constructed universal SEQUENCE.
    super(0x30);
  }
}
