package ObroRex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * AES-256 as Aes256Method, under the SHA-256 digest of the password.
 */
public class PasswordMethod extends Aes256Method {
  private PasswordMethod(byte[] key) {
    super("PASSWORD", key);
  }

  public static CryptoMethod create(String password) throws Exception {
    // SHA-256 of the password's UTF-8 bytes gives 32 bytes, the key size AES-256 takes.
    return new PasswordMethod(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
  }
}
