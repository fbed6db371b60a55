package ObroRex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session crypto on a KeyMaterial (AES/CBC/PKCS5Padding, HMAC-SHA256), HKDF-Extract, and a one-shot
 * AES-GCM sealer (init, process, finish).
 */
public class CryptoEngine {
  /**
   * Starts empty; load a KeyMaterial before process, verify or createContext(false), which read
   * its key.
   */
  private KeyMaterial context = new KeyMaterial();
  private int mode;
  private int sessionType;
  private byte[] gcmKey;
  private byte[] gcmNonce;
  private Cipher gcm;
  private final ByteArrayOutputStream sealed = new ByteArrayOutputStream();

  /** HKDF-Extract (RFC 5869): HMAC of {@code ikm} keyed by {@code salt}; hash 3 is SHA-256, any other SHA-384. */
  public static byte[] extract(int hashId, byte[] salt, byte[] ikm) throws CryptoException {
    // Salt is the HMAC key and ikm the message, the reverse of how the names might suggest.
    return hmac(hashId == 3 ? "HmacSHA256" : "HmacSHA384", salt, ikm);
  }

  static byte[] hmac(String algorithm, byte[] key, byte[]... parts) throws CryptoException {
    try {
      Mac mac = Mac.getInstance(algorithm);
      // SecretKeySpec rejects an empty key; HMAC pads short keys with zeros, so one zero byte
      // gives the same MAC.
      mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, algorithm));
      for (byte[] part : parts) {
        // A null part adds no bytes, the same as an empty one.
        mac.update(part == null ? ByteUtils.EMPTY_BYTES : part);
      }
      return mac.doFinal();
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public void load(KeyMaterial material) {
    context = material;
  }

  public KeyMaterial getContext() {
    return context;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void prepareSession(int type) {
    sessionType = type;
  }

  /** A context of the prepared session type, with a new random 256-bit key or a copy of the current one. */
  public KeyMaterial createContext(boolean newKey) {
    KeyMaterial m = new KeyMaterial();
    m.type = sessionType;
    // Cloned so the new context and the current one never share a key array.
    m.key = newKey ? SecureRandomUtil.generate(32) : context.key.clone();
    return m;
  }

  /** AES/CBC/PKCS5Padding with the context key; a null IV is all zeros. */
  public byte[] process(byte[] input, boolean encrypting, byte[] iv) throws CryptoException {
    try {
      // A new Cipher per call, so calls share no cipher state.
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(context.key, "AES"),
          new IvParameterSpec(iv == null ? new byte[16] : iv));
      return c.doFinal(input);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public byte[] encrypt(byte[] content) throws CryptoException {
    return process(content, true, null);
  }

  /** Whether {@code digest} is the HMAC-SHA256 of {@code content} under the context key. */
  public boolean verify(byte[] content, byte[] digest) throws CryptoException {
    // isEqual's running time does not depend on where the bytes first differ.
    return MessageDigest.isEqual(hmac("HmacSHA256", context.key, content), digest);
  }

  /** As verify, over the encryption of {@code input} unless it is already processed. */
  public boolean verifyWithMode(byte[] input, byte[] signature, boolean isProcessed, byte[] iv) throws CryptoException {
    // isProcessed means input is already the bytes the digest covers; otherwise it is encrypted
    // with iv first.
    return verify(isProcessed ? input : process(input, true, iv), signature);
  }

  /** A key derived from {@code material}: HMAC-SHA256 over the direction and the three parts. */
  public byte[] wrapKey(KeyMaterial material, int direction, byte[] a, byte[] b, byte[] c) throws CryptoException {
    // Only the low 8 bits of direction count: 256 derives the same key as 0.
    return hmac("HmacSHA256", material.key, new byte[] {(byte) direction}, a, b, c);
  }

  /** A key derived from {@code material}: HMAC-SHA256 over the label and the five parts. */
  public byte[] wrapKeyWithLabel(KeyMaterial material, String label, byte[] t1, byte[] t2, byte[] t3, byte[] t4, byte[] t5)
      throws CryptoException {
    return hmac("HmacSHA256", material.key, label.getBytes(StandardCharsets.UTF_8), t1, t2, t3, t4, t5);
  }

  /** Sets the AES-GCM key and the nonce used when process gets none. */
  public void init(byte[] key, byte[] nonce) {
    gcmKey = key;
    gcmNonce = nonce;
  }

  /** Starts sealing under {@code nonce} with {@code aad}, and seals {@code data} if given. */
  public void process(byte[] nonce, byte[] aad, byte[] data) throws CryptoException {
    try {
      gcm = Cipher.getInstance("AES/GCM/NoPadding");
      // A 128-bit tag, so finish's output ends with 16 tag bytes; a null nonce falls back to
      // init's.
      gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(gcmKey, "AES"), new GCMParameterSpec(128, nonce == null ? gcmNonce : nonce));
      gcm.updateAAD(aad);
      // Each process starts a new message; output of an earlier one is dropped.
      sealed.reset();
      byte[] out = data == null ? null : gcm.update(data);
      // update may return null when it has no output yet.
      if (out != null) {
        sealed.writeBytes(out);
      }
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  /** Seals the last {@code data}; returns all the ciphertext and the 16-byte tag. */
  public byte[] finish(byte[] data) throws CryptoException {
    try {
      // Needs a process call first on this engine; appends the last ciphertext and the tag.
      sealed.writeBytes(gcm.doFinal(data));
      return sealed.toByteArray();
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }
}
