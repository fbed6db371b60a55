/*
 * Describes a Triple DES cipher: keys of 128 to 192 bits in 64-bit steps, a 128-bit default key,
 * and a 64-bit block and IV. Both engine factories pass along the spec's mode, padding and IV
 * size. setKey stores the key through the base class and then runs processKeyPart on each 8-byte
 * part of it.
 */
package ObroRex;

public class TripleDesSpec extends CipherSpec {
    public TripleDesSpec() {
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 192, 64)};
        this.keySize = 128;
        this.blockSize = 64;
        this.ivSize = 64;
    }

    @Override
    public CipherEngine createBlockCipherEngine(byte[] key, byte[] iv) throws CryptoException {
        return new BlockCipherEngine(key, iv, this.mode, this.padding, this.ivSize);
    }

    @Override
    public CipherEngine createKeyedBlockCipher(byte[] key, byte[] iv) throws CryptoException {
        return new KeyedBlockCipher(key, iv, this.mode, this.padding, this.ivSize);
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
        // each 8-byte part of the key is processed separately
        processKeyPart(this.keyBytes, 0);
        processKeyPart(this.keyBytes, 8);
        // A 16-byte key is processed at offsets 0 and 8, and a 24-byte key also at offset 16.
        if (this.keyBytes.length == 24) {
            processKeyPart(this.keyBytes, 16);
        }
    }
}
