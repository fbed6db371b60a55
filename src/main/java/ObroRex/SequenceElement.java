package ObroRex;

/**
 * A DER SEQUENCE kept as its raw content (an algorithm identifier in a SignerInfo).
 */
public class SequenceElement extends Asn1Element {
  public SequenceElement() {
    // 0x30 is the DER tag of a constructed SEQUENCE.
    super(0x30);
  }
}
