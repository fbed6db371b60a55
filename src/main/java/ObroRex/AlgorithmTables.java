package ObroRex;

/**
 * OpenPGP algorithm id lists.
 */
public class AlgorithmTables {
  /** The AEAD modes preferred by default (RFC 9580): OCB (2), GCM (3). */
  public static final byte[] DEFAULT_IDS = {2, 3};
}
