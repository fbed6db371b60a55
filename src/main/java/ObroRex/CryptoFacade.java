package ObroRex;

/**
 * Delegates cryptographic operations to a CryptoEngine
 */
public class CryptoFacade implements CryptoService {

    CryptoEngine engine = new CryptoEngine();

    /**
     * Loads the supplied context into a new engine
     * 
     * @param cryptoContext
     *            the crypto context
     * @throws CryptoException
     */
    @Override
    public void initialize(KeyMaterial cryptoContext) throws CryptoException {
        // Each call replaces the engine, so any earlier state and mode are discarded before the
        // new context is loaded.
        this.engine = new CryptoEngine();
        engine.load(cryptoContext);
    }

    /**
     * Resets the crypto state
     */
    @Override
    public void reset() {
        // Resets the context of the current engine. A later initialize call replaces that engine
        // entirely.
        engine.getContext().reset();
    }

    /**
     * Returns the crypto state
     * 
     * @return a crypto context
     */
    @Override
    public KeyMaterial getContext() {
        return engine.getContext();
    }

    /**
     * Prepares a new session of the given type and returns its crypto context
     * 
     * @return a crypto context
     * @throws CryptoException
     */
    public KeyMaterial startSession(int type) throws CryptoException {
        // The session is prepared before the context is created, so the returned context reflects
        // the requested type.
        engine.prepareSession(type);
        return engine.createContext(true);
    }

    /**
     * Sets the current execution mode.
     * 
     * @param mode
     *            an integer bitmask
     */
    @Override
    public void setMode(int mode) {
        // Applies to the current engine only. It is lost when initialize builds a new one.
        engine.setMode(mode);
    }

    /**
     * Encrypts the given content
     * 
     * @param content
     *            the byte array to encrypt
     * @return the encrypted byte array
     * @throws CryptoException
     */
    @Override
    public byte[] encrypt(byte[] content) throws CryptoException {
        return engine.encrypt(content);
    }

    /**
     * Verifies the given content against a digest
     * 
     * @param content
     *            the encrypted byte array
     * @param clientDigest
     *            the digest to check
     * @return <b>true</b>if the content is authentic, <b>false</b>otherwise
     * @throws CryptoException
     */
    @Override
    public boolean verify(byte[] content, byte[] clientDigest)
            throws CryptoException {
        return engine.verify(content, clientDigest);
    }

    /**
     * The next four methods pass straight to the engine without changing anything.
     */
    @Override
    public byte[] process(byte[] input, boolean encrypting, byte[] iv)
            throws CryptoException {
        return engine.process(input, encrypting, iv);
    }

    @Override
    public boolean verifyWithMode(byte[] input, byte[] signature, boolean isProcessed, byte[] iv)
            throws CryptoException {
        return engine.verifyWithMode(input, signature, isProcessed, iv);
    }
    
	@Override
	public byte[] wrapKey(KeyMaterial material, int direction, byte[] clientTag, byte[] secret, byte[] serverTag) throws CryptoException {
		return engine.wrapKey(material, direction, clientTag, secret, serverTag);
	}

	@Override
	public byte[] wrapKeyWithLabel(KeyMaterial material, String label, byte[] tag1, byte[] tag2, byte[] tag3, byte[] tag4, byte[] tag5) throws CryptoException {
		return engine.wrapKeyWithLabel(material, label, tag1, tag2, tag3, tag4, tag5);
	}
}
