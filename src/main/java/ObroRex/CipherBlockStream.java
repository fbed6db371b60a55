/*
 * A block stream whose blocks are transformed in place by a CipherEngine; the constructor sets up
 * the engine and then marks the key, the IV and readiness as set.
 */
package ObroRex;

class CipherBlockStream extends BlockCipherStream {
    private CipherEngine cipher = new CipherEngine();
    
    CipherBlockStream( byte[] key, byte[] iv, int mode, int padding, long counter, int rounds, int variant) throws CryptoException {
        super(iv, 64, 64, mode, padding, 64);
        cipher.init(key, iv, counter, rounds, variant);
        keySet = true;
        ivSet = true;
        ready = true;
    }

    @Override
    protected void processBlock() throws Exception {
        cipher.process(buffer);
    }
}
