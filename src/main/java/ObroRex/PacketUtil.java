/*
 * Gathers static helpers for packet code: file checks and reads that report through CheckedBuffer,
 * readable names for signature, hash and public-key algorithm ids, salt sizes, random padding into
 * a HashBuffer, and hex output. Failures surface as the unchecked PacketException. Several methods
 * only delegate to another helper here or in StringUtil and PathUtil.
 */
package ObroRex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HexFormat;

/**
 * OpenPGP helpers: files, the names of algorithm ids (RFC 9580), salt sizes, random fill and hex.
 */
public class PacketUtil {
  public static boolean isEmpty(String s) {
    return StringUtil.isEmpty(s);
  }

  public static String errorMessage(int code) {
    switch (code) {
      case 106: return "No sink to send the data to.";
      case 114: return "A required field of the packet is missing.";
      // A code without a message of its own gets a generic text, e.g. 7 gives "Error 7.".
      default: return "Error " + code + ".";
    }
  }

  public static String messageFor(int code) {
    return errorMessage(code);
  }

  /** Whether the master path is a folder that the key files are looked up in. */
  public static boolean isKeyringDirectory(String master, String pubName, String secName) {
    return isDirectory(master);
  }

  public static void combinePath(String folder, String name, CheckedBuffer out) {
    out.setText(PathUtil.combinePath(folder, name));
  }

  public static boolean fileExists(String path) {
    return new File(path).exists();
  }

  public static boolean isDirectory(String path) {
    return new File(path).isDirectory();
  }

  public static void readFile(String path, CheckedBuffer out) {
    try {
      byte[] b = Files.readAllBytes(new File(path).toPath());
      out.setBytes(b, b.length);
    } catch (IOException e) {
      throw new PacketException(e, 115, "Cannot read " + path);
    }
  }

  /** Binary packets start with bit 7 set; armored text does not. */
  public static boolean isArmored(byte first) {
    // Example: a first byte of 0x99 has bit 7 set and counts as binary, while '-' (0x2D) counts as
    // armored.
    return (first & 0x80) == 0;
  }

  /** The v6 signature salt size of a hash algorithm: 16 for SHA2-224/256 and SHA3-256, 24 for SHA2-384, 32 for SHA2-512 and SHA3-512; 0 otherwise. */
  public static int saltSize(int hashAlgorithm) {
    switch (hashAlgorithm) {
      case 8: case 11: case 12: return 16;
      case 9: return 24;
      case 10: case 14: return 32;
      default: return 0;
    }
  }

  public static void fillRandom(HashBuffer buffer, int n) {
    // Appends exactly n bytes from SecureRandomUtil.generate; fill makes the same call under
    // another name.
    buffer.appendBytes(SecureRandomUtil.generate(n), n);
  }

  public static void fill(HashBuffer buffer, int n) {
    fillRandom(buffer, n);
  }

  public static String signatureTypeName(int type) {
    switch (type) {
      case 0x00: return "Binary document";
      case 0x01: return "Text document";
      case 0x02: return "Standalone";
      // Several type ids share one name here, as ids 1 to 3 do in publicKeyAlgorithmName.
      case 0x10: case 0x11: case 0x12: case 0x13: return "User ID certification";
      case 0x18: return "Subkey binding";
      case 0x19: return "Primary key binding";
      case 0x1F: return "Direct key";
      case 0x20: return "Key revocation";
      case 0x28: return "Subkey revocation";
      case 0x30: return "Certification revocation";
      case 0x40: return "Timestamp";
      case 0x50: return "Third-party confirmation";
      default: return "Unknown";
    }
  }

  public static String hashAlgorithmName(int id) {
    String[] names = {"", "MD5", "SHA1", "RIPEMD160", "", "", "", "", "SHA256", "SHA384", "SHA512", "SHA224", "SHA3-256", "", "SHA3-512"};
    // An id of 0 or below, an id past the end of the table, or an id on an empty slot gives
    // Unknown; for example, 4 and 20 both do.
    return id > 0 && id < names.length && !names[id].isEmpty() ? names[id] : "Unknown";
  }

  public static String publicKeyAlgorithmName(int id) {
    switch (id) {
      case 1: case 2: case 3: return "RSA";
      case 16: return "Elgamal";
      case 17: return "DSA";
      case 18: return "ECDH";
      case 19: return "ECDSA";
      case 22: return "EdDSALegacy";
      case 25: return "X25519";
      case 26: return "X448";
      case 27: return "Ed25519";
      case 28: return "Ed448";
      default: return "Unknown";
    }
  }

  public static void appendHex(byte[] b, int n, CheckedBuffer out) {
    // Writes two upper-case hex digits for each of the first n bytes, e.g. {0x0a, 0xff} gives
    // 0AFF; HexFormat throws when n exceeds the array length.
    out.append(HexFormat.of().withUpperCase().formatHex(b, 0, n));
  }
}
