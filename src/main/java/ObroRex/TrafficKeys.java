package ObroRex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The QUIC packet protection keys of one TLS traffic secret (RFC 9001 §5.1): key, iv and
 * header-protection key by HKDF-Expand-Label, under the "quicv2 " labels for QUIC version 2
 * (RFC 9369 §3.3.2). A suite ending SHA384 hashes with SHA-384; one not AES_128 has 32-byte keys;
 * no suite is TLS_AES_128_GCM_SHA256.
 */
public class TrafficKeys {
  public long packetNumber;
  public final byte[] secret;
  public final byte[] key;
  public final byte[] iv;
  public final byte[] hp;
  private final String suite;
  private final long version;
  private final int hash;
  private final String prefix;

  private TrafficKeys(byte[] secret, String suite, long version, byte[] hp) {
    this.secret = secret;
    this.suite = suite;
    this.version = version;
    // 3 selects SHA-256 in expandLabel and 4 selects SHA-384. A null suite uses SHA-256.
    hash = suite != null && suite.endsWith("SHA384") ? 4 : 3;
    // 0x6b3343cf is QUIC version 2. Every other version gets the version 1 "quic " labels.
    prefix = version == 0x6b3343cfL ? "quicv2 " : "quic ";
    // AES_128 suites and a null suite get 16-byte keys; every other suite gets 32.
    int keyLength = suite != null && !suite.contains("AES_128") ? 32 : 16;
    key = expandLabel(hash, secret, prefix + "key", keyLength);
    iv = expandLabel(hash, secret, prefix + "iv", 12);
    // A key update passes the old header-protection key in, because it must not change.
    this.hp = hp != null ? hp : expandLabel(hash, secret, prefix + "hp", keyLength);
  }

  public static TrafficKeys create(byte[] secret, String suite, long version) {
    return new TrafficKeys(secret, suite, version, null);
  }

  /** The next key phase (RFC 9001 §6.1): the secret expanded by "quic ku"; the header-protection key stays. */
  public static TrafficKeys nextGeneration(TrafficKeys keys) {
    // The next secret is as long as the current one, e.g. 32 bytes under SHA-256.
    byte[] next = expandLabel(keys.hash, keys.secret, keys.prefix + "ku", keys.secret.length);
    return new TrafficKeys(next, keys.suite, keys.version, keys.hp);
  }

  /** HKDF-Expand-Label (RFC 8446 §7.1) with an empty context; hash 3 is SHA-256, any other SHA-384. */
  public static byte[] expandLabel(int hash, byte[] secret, String label, int length) {
    byte[] name = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
    ByteBuilder info = new ByteBuilder();
    // HkdfLabel is a 2-byte length, a 1-byte label length, the label and a 0-length context. For a
    // 16-byte "quic key", "tls13 quic key" is 14 bytes, so the info starts 00 10 0e.
    info.appendByte(length >> 8);
    info.appendByte(length);
    info.appendByte(name.length);
    info.append(name);
    info.appendByte(0);
    String algorithm = hash == 3 ? "HmacSHA256" : "HmacSHA384";
    ByteBuilder out = new ByteBuilder();
    byte[] t = new byte[0];
    // HKDF-Expand: T(i) = HMAC(secret, T(i-1) | info | i), with T(0) empty. One 32-byte SHA-256
    // block covers a 12-, 16- or 32-byte output.
    for (int i = 1; out.length() < length; i++) {
      t = CryptoEngine.hmac(algorithm, secret, t, info.toByteArray(), new byte[] {(byte) i});
      out.append(t);
    }
    // The last block is cut to exactly length bytes.
    return Arrays.copyOf(out.toByteArray(), length);
  }

  public static CryptoEngine newCryptoEngine() {
    return new CryptoEngine();
  }
}
