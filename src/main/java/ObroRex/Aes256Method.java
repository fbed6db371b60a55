/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under a fixed 32-byte key.
 * Each encryption draws a fresh 16-byte IV and emits Base64 of IV followed by ciphertext;
 * decryption splits the same layout.
 */
package ObroRex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5Padding under a key made of the password's bytes (zero-padded); the text
 * becomes Base64 of a random IV and the ciphertext.
 */
public class Aes256Method extends CryptoMethod {
  private final String name;
  private final byte[] key;

  protected Aes256Method(String name, byte[] key) {
    this.name = name;
    this.key = key;
  }

  public static CryptoMethod create(String password) throws Exception {
    // Requests a 32-byte key, which selects AES-256.
    return new Aes256Method("AES256", deriveKey(password, 32));
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String encrypt(String val) throws Exception {
    // A fresh random IV per call makes repeated encryptions of one text differ.
    byte[] iv = SecureRandomUtil.generate(16);
    byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(val.getBytes(StandardCharsets.UTF_8));
    // copyOf puts the IV in bytes 0–15 and leaves room for the ciphertext, which arraycopy then
    // writes from offset 16.
    byte[] all = Arrays.copyOf(iv, 16 + out.length);
    System.arraycopy(out, 0, all, 16, out.length);
    return Base64.getEncoder().encodeToString(all);
  }

  @Override
  public String decrypt(String val) throws Exception {
    byte[] all = Base64.getDecoder().decode(val);
    // The first 16 decoded bytes are the IV; the rest is the ciphertext. Input shorter than 16
    // bytes fails.
    return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
  }

  private Cipher cipher(int opmode, byte[] iv) throws Exception {
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return c;
  }

  /** Wipes the key. */
  @Override
  public void close() {
    // After this, the same object encrypts and decrypts under an all-zero key.
    Arrays.fill(key, (byte) 0);
  }
}
