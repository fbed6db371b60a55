package ObroRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** The unreached crypto fragments against published test vectors. */
class CryptoVectorsTest {
  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  /** FIPS 180-4 example: SHA-512/224("abc"). */
  @Test
  void digest224IsSha512Over224Bits() {
    Digest224 d = new Digest224();
    // The three ASCII letters encode to the same three bytes under any ASCII-compatible default
    // charset, so the vector does not depend on the platform.
    d.update("abc".getBytes(), 0, 3);
    assertArrayEquals(hex("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa"), d.doFinal());
  }

  /** GCM specification, test case 4 (96-bit IV, AAD and text not whole blocks); a changed tag is refused. */
  @Test
  void aesGcmSealsAndOpens() throws Exception {
    byte[] key = hex("feffe9928665731c6d6a8f9467308308");
    byte[] iv = hex("cafebabefacedbaddecaf888");
    byte[] aad = hex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
    byte[] plain = hex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
        + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
    byte[] sealed = hex("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
        + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091");
    byte[] tag = hex("5bc94fbc3221a5db94fae95ae7121a47");
    AesGcm gcm = new AesGcm();
    AeadSession seal = gcm.createEncryptor(key, iv, aad);
    // finish returns only the ciphertext; the tag is read separately, after finish.
    assertArrayEquals(sealed, seal.finish(plain, 0, plain.length));
    assertArrayEquals(tag, seal.getTag());
    assertArrayEquals(plain, gcm.createDecryptor(key, iv, aad, tag).finish(sealed, 0, sealed.length));
    // A one-bit change to the tag. The lambda below sees it, because the array is mutated rather
    // than replaced.
    tag[0] ^= 1;
    // A new decryptor is needed because the tag is fixed when the decryptor is created.
    PacketException e = assertThrows(PacketException.class, () -> gcm.createDecryptor(key, iv, aad, tag).finish(sealed, 0, sealed.length));
    assertEquals(2001, e.getCode());
  }

  /** A generated key has a size the cipher allows, and a generated nonce the 96-bit GCM width. */
  @Test
  void aesGcmGeneratesKeyAndNonceOfItsSizes() throws Exception {
    AesGcm gcm = new AesGcm();
    gcm.generateKey();
    gcm.generateNonce();
    // allows takes a size in bits, while the key length is in bytes.
    assertTrue(gcm.keySpecs[0].allows(gcm.key.length * 8));
    assertEquals(12, gcm.nonce.length);
  }

  /** X.690 8.19.5: {2 999 3} is 06 03 88 37 03; a first subidentifier of 80 or more is arc 2. */
  @Test
  void objectIdentifierWithFirstArc2() {
    ObjectIdentifierValue oid = new ObjectIdentifierValue();
    // The first two arcs combine as 2*40+999 = 1079. In base 128 that is 8*128+55, written 0x88
    // 0x37 with the high bit set on every byte but the last.
    oid.oid = "2.999.3";
    BerWriter w = new BerWriter();
    oid.writeTo(w);
    assertArrayEquals(hex("0603883703"), w.toByteArray());
    // parseValue reads only the content bytes, without the 06 03 tag and length.
    oid.data = hex("883703");
    oid.length = 3;
    oid.parseValue();
    assertEquals("2.999.3", oid.oid);
  }

  /** IEEE 1619 XTS-AES-128 vector 2: two blocks of sector 0x3333333333, sealed and opened. */
  @Test
  void ocbCipherRunsXts() throws Exception {
    // The 32-byte key holds the two 128-bit keys of the vector.
    byte[] key = hex("11111111111111111111111111111111" + "22222222222222222222222222222222");
    byte[] plain = hex("4444444444444444444444444444444444444444444444444444444444444444");
    byte[] sealed = hex("c454185e6a16936e39334038acef838bfb186fff7480adc4289382ecd6d394f0");
    OcbCipher enc = new OcbCipher(key, true);
    // The sector number goes in as the nonce.
    enc.setNonce(0x3333333333L);
    assertArrayEquals(sealed, enc.doFinal(plain, 0, 32));
    OcbCipher dec = new OcbCipher(key, false);
    // Decryption needs the same sector number as encryption.
    dec.setNonce(0x3333333333L);
    assertArrayEquals(plain, dec.doFinal(sealed, 0, 32));
  }
}
