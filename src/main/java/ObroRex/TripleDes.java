package ObroRex;

/** Triple DES (EDE) on an 8-byte block under another name; see BlockCipherCore. */
public class TripleDes extends BlockCipherCore {
}
