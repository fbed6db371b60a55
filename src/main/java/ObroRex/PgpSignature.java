/*
 * Wraps a bouncycastle signature so that PgpKey.verify can initialise and check it.
 */
package ObroRex;

import org.bouncycastle.openpgp.PGPSignature;

/**
 * An OpenPGP signature (bouncycastle's).
 */
public class PgpSignature {
  final PGPSignature signature;

  public PgpSignature(PGPSignature signature) {
    this.signature = signature;
  }
}
