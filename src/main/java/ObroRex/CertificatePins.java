package ObroRex;

/**
 * Certificate pins; ANY is the pin that accepts every certificate.
 */
public class CertificatePins {
  /**
   * A single asterisk byte stands for any certificate.
   */
  public static final byte[] ANY = {'*'};
}
