package ObroRex;

import javax.security.auth.x500.X500Principal;

/**
 * An X.501 Name decoded from the content of its SEQUENCE, by the JDK's X500Principal.
 */
public class NameBuilder {
  X500Principal principal;

  public void decode(byte[] content) {
    ByteWriter w = new ByteWriter();
    w.write(content);
    // 0x30 is the DER SEQUENCE tag. X500Principal needs the whole encoded Name, not just its
    // content.
    w.wrap(0x30);
    principal = new X500Principal(w.toByteArray());
  }
}
