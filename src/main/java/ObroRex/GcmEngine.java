package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GCM (NIST SP 800-38D) over a GcmState: CTR from inc32(J0) with the JDK's AES, and GHASH over
 * the AAD, the ciphertext and their lengths. The state keeps the key in {@code key}, E(J0) in
 * {@code encryptedJ0}, and {@code encrypting[0]} = 1 when sealing.
 */
public class GcmEngine {
  public static void init(AesGcm.GcmState s, boolean encrypt, byte[] key, byte[] iv, byte[] aad, int tagLength) {
    // The key is copied, so later changes to the caller's array do not change the state.
    s.key = key.clone();
    s.encrypting = new int[] {encrypt ? 1 : 0};
    s.tagLength = tagLength;
    s.iv = iv;
    s.aad = aad;
    s.hashSubkey = new byte[16];
    // H = E(K, 0^128): hashSubkey starts as 16 zero bytes and is encrypted in place.
    aes(s, s.hashSubkey);
    s.ghash = new byte[16];
    // A 12-byte IV gives J0 = IV || 00000001. Any other length gives J0 = GHASH of the zero-padded
    // IV, then a length block of 64 zero bits and the IV length in bits.
    if (iv.length == 12) {
      s.counter = new byte[16];
      System.arraycopy(iv, 0, s.counter, 0, 12);
      s.counter[15] = 1;
    } else {
      ghashPadded(s, iv);
      ghashLengths(s, 0, iv.length);
      s.counter = s.ghash;
      // The accumulator is reset after J0 is derived, so the message hash starts from zero.
      s.ghash = new byte[16];
    }
    // E(J0) is kept for the tag. The counter stays at J0 and is incremented before its first use,
    // so data starts at inc32(J0).
    s.encryptedJ0 = s.counter.clone();
    aes(s, s.encryptedJ0);
    // The AAD is hashed once, zero-padded to whole blocks; a null AAD hashes nothing.
    ghashPadded(s, aad == null ? new byte[0] : aad);
    s.aadLength = aad == null ? 0 : aad.length;
    s.dataLength = 0;
    s.position = 0;
    s.initialized = true;
  }

  /** CTR over {@code len} bytes (in place allowed), hashing the ciphertext block by block. */
  public static void processBytes(AesGcm.GcmState s, byte[] in, int off, int len, byte[] out, int outOff) {
    for (int i = 0; i < len; i++) {
      if (s.position == 0) {
        // inc32: only the last four bytes count, carrying while a byte wraps to 0.
        for (int j = 15; j >= 12 && ++s.counter[j] == 0; j--) {
        }
        s.encryptedCounter = s.counter.clone();
        aes(s, s.encryptedCounter);
      }
      byte c = in[off + i];
      byte o = (byte) (c ^ s.encryptedCounter[s.position]);
      out[outOff + i] = o;
      // GHASH always runs over the ciphertext: the output when sealing, the input when opening.
      s.ghash[s.position] ^= s.encrypting[0] == 1 ? o : c;
      if (++s.position == 16) {
        multiply(s);
        s.position = 0;
      }
    }
    s.dataLength += len;
  }

  /** Processes {@code data} in place and writes the first tagOut.length bytes of the tag. */
  public static void finish(AesGcm.GcmState s, byte[] data, byte[] tagOut) {
    processBytes(s, data, 0, data.length, data, 0);
    // A partial last block is hashed as if zero-padded, because its other bytes of ghash are left
    // as they are.
    if (s.position > 0) {
      multiply(s);
      s.position = 0;
    }
    // Lengths are in bits: 20 AAD bytes give 160.
    ghashLengths(s, s.aadLength, s.dataLength);
    for (int i = 0; i < tagOut.length; i++) {
      // The tag may be shorter than 16 bytes: only tagOut.length bytes of GHASH xor E(J0) are
      // written.
      tagOut[i] = (byte) (s.ghash[i] ^ s.encryptedJ0[i]);
    }
  }

  private static void ghashPadded(AesGcm.GcmState s, byte[] b) {
    for (int i = 0; i < b.length; i += 16) {
      for (int j = i; j < Math.min(i + 16, b.length); j++) {
        s.ghash[j - i] ^= b[j];
      }
      multiply(s);
    }
  }

  private static void ghashLengths(AesGcm.GcmState s, long aadBytes, long dataBytes) {
    for (int i = 0; i < 8; i++) {
      s.ghash[i] ^= (byte) (aadBytes * 8 >>> (56 - 8 * i));
      s.ghash[8 + i] ^= (byte) (dataBytes * 8 >>> (56 - 8 * i));
    }
    multiply(s);
  }

  /** ghash = ghash * H in GF(2^128), bit-reflected as GCM defines it. */
  private static void multiply(AesGcm.GcmState s) {
    byte[] z = new byte[16];
    byte[] v = s.hashSubkey.clone();
    for (int i = 0; i < 128; i++) {
      if ((s.ghash[i / 8] >> (7 - i % 8) & 1) != 0) {
        for (int j = 0; j < 16; j++) {
          z[j] ^= v[j];
        }
      }
      boolean lsb = (v[15] & 1) != 0;
      for (int j = 15; j > 0; j--) {
        // Shifts the 128-bit V right by one bit across the bytes; when a 1 bit drops off, V is
        // reduced by R, which is 0xe1 followed by zeros.
        v[j] = (byte) ((v[j] & 0xff) >>> 1 | v[j - 1] << 7);
      }
      v[0] = (byte) ((v[0] & 0xff) >>> 1 ^ (lsb ? 0xe1 : 0));
    }
    s.ghash = z;
  }

  private static void aes(AesGcm.GcmState s, byte[] block) {
    try {
      // Each call makes its own ECB cipher from the state's key and encrypts one block in place.
      Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(s.key, "AES"));
      aes.doFinal(block, 0, 16, block, 0);
    } catch (GeneralSecurityException e) {
      // Checked cryptographic failures are rethrown unchecked.
      throw new CryptoException(e.toString());
    }
  }
}
