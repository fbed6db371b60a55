package ObroRex;

/**
 * A DES key schedule: the 8 key bytes at {@code off}, kept in the first two words (big-endian); the
 * JDK's DES expands them when BlockTransform runs.
 */
public class DesKeySchedule {
  public static void expand(byte[] key, int off, int[] out) {
    // Bytes off to off+3 go to out[0] high first: 01 02 03 04 gives 0x01020304. out needs two
    // slots.
    out[0] = (key[off] & 0xff) << 24 | (key[off + 1] & 0xff) << 16 | (key[off + 2] & 0xff) << 8 | key[off + 3] & 0xff;
    out[1] = (key[off + 4] & 0xff) << 24 | (key[off + 5] & 0xff) << 16 | (key[off + 6] & 0xff) << 8 | key[off + 7] & 0xff;
  }
}
