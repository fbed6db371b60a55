package ObroRex;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * AES-256 as Aes256Method, under a key derived from the password by PBKDF2 (HMAC-SHA1, or
 * HMAC-SHA256 for the new form) over AES_KEY_SALT, 1000 iterations.
 */
public class Aes256PkMethod extends Aes256Method {
  private Aes256PkMethod(String name, byte[] key) {
    super(name, key);
  }

  public static CryptoMethod create(String password) throws Exception {
    return new Aes256PkMethod("AES256PK", pbkdf2("PBKDF2WithHmacSHA1", password));
  }

  public static CryptoMethod createNew(String password) throws Exception {
    return new Aes256PkMethod("AES256PKNEW", pbkdf2("PBKDF2WithHmacSHA256", password));
  }

  /**
   * The key is 256 bits (32 bytes); salt and iteration count are fixed, so one password always
   * gives the same key.
   */
  static byte[] pbkdf2(String algorithm, String password) throws Exception {
    return SecretKeyFactory.getInstance(algorithm)
        .generateSecret(new PBEKeySpec(password.toCharArray(), AES_KEY_SALT, 1000, 256)).getEncoded();
  }
}
