/*
 * Picks a concrete encryption method by type name and defines the string encrypt and decrypt
 * contract that each method implements. It also offers a helper that turns a string into key bytes
 * of a fixed size.
 */
package ObroRex;

public abstract class CryptoMethod {

    public static final byte[] AES_KEY_SALT = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Names are matched case-sensitively. An unrecognised name returns null rather than throwing,
     * and a null type throws NullPointerException. Both AES256PK names reach the same class
     * through different factory methods.
     */
    public static CryptoMethod create(String type, String password) throws Exception {
        if (type.equals("AES256")) {
            return Aes256Method.create(password);
        }
        if (type.equals("AES256PK")) {
            return Aes256PkMethod.create(password);
        }
        if (type.equals("AES256PKNEW")) {
            return Aes256PkMethod.createNew(password);
        }
        if (type.equals("PASSWORD")) {
            return PasswordMethod.create(password);
        }
        return null;
    }

    // Copies the string's bytes into a buffer of the given length, truncated or zero-padded.
    public static byte[] deriveKey(String val, int size) throws Exception {
        byte[] src = StringUtil.toBytes(val);
        byte[] encKey = new byte[size];
        // For a 5-byte encoding and size 8, bytes 0 to 4 are copied and bytes 5 to 7 stay zero.
        // For size 3, only the first 3 bytes are kept.
        System.arraycopy(src, 0, encKey, 0, src.length > size ? size : src.length);
        return encKey;
    }

    public abstract String name();

    public abstract String encrypt(String val) throws Exception;

    public abstract String decrypt(String val) throws Exception;

    public abstract void close();

}
