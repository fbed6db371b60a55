package ObroRex;

/**
 * The signer identifier of a version 3 SignerInfo: the [0] SubjectKeyIdentifier, kept raw.
 */
public class Version3Content extends Asn1Element {
  public Version3Content() {
    // 0x80 is the DER tag of a primitive context-specific [0].
    super(0x80);
  }
}
