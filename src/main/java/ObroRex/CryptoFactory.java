/*
 * Works a MacEngine in three calls that must come in order: createMac by algorithm name, initMac
 * with a key, then finishMac for the digest.
 */
package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates, keys and finishes MacEngines; names are the JDK's, case-insensitive ("hmacsha1").
 */
public class CryptoFactory {
  public static MacEngine createMac(String name) throws CryptoException {
    try {
      return new MacEngine(Mac.getInstance(name));
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public static void initMac(MacEngine engine, byte[] key) throws CryptoException {
    try {
      engine.mac.init(new SecretKeySpec(key, engine.mac.getAlgorithm()));
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public static byte[] finishMac(MacEngine engine) {
    return engine.mac.doFinal();
  }
}
