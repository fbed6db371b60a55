package ObroRex;

/**
 * A SubjectPublicKeyInfo, kept as its DER encoding (for X509EncodedKeySpec), from the content of
 * its SEQUENCE.
 */
public class PublicKeyInfo {
  final byte[] encoded;

  public PublicKeyInfo(byte[] content) {
    ByteWriter w = new ByteWriter();
    w.write(content);
    // 0x30 is the DER SEQUENCE tag. Wrapping the content under it makes encoded the whole
    // structure.
    w.wrap(0x30);
    encoded = w.toByteArray();
  }
}
