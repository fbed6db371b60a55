package ObroRex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * WinZip AES keys: PBKDF2-HMAC-SHA1 (1000 iterations) of the password and salt gives the AES key,
 * the MAC key and a 2-byte password verifier, in that order. The password bytes are read as UTF-8.
 */
public class ZipKeyGenerator {
  private byte[] derived;
  private int keyLength;

  public void generate(byte[] password, byte[] salt, AesKeyStrength strength) throws CryptoException {
    keyLength = strength.getKeyLength();
    try {
      PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 1000, (2 * keyLength + 2) * 8);
      derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public byte[] getAesKey() {
    return Arrays.copyOf(derived, keyLength);
  }

  public byte[] getMacKey() {
    return Arrays.copyOfRange(derived, keyLength, 2 * keyLength);
  }

  public byte[] getPasswordVerifier() {
    return Arrays.copyOfRange(derived, 2 * keyLength, 2 * keyLength + 2);
  }
}
