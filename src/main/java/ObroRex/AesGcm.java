/*
 * Supplies authenticated-encryption sessions for one GCM cipher configuration. The constructor
 * records the allowed key, IV and tag sizes, with defaults of 256-bit keys, 128-bit IVs and tags,
 * and a 96-bit nonce. createEncryptor and createDecryptor each build a block-stream session that
 * owns its own GcmState, so sessions share no mutable state. Each session passes every block to
 * GcmEngine. When encrypting, finish produces the tag; when decrypting, it recomputes the tag and
 * compares it. GcmEngine.init runs in each session constructor before any data passes through,
 * which is why initialize does nothing.
 */
package ObroRex;

public class AesGcm extends BaseAeadCipher
{
  public AesGcm() throws CryptoException
  {
    // The three KeySpec arrays describe the accepted key, IV and tag sizes in bits, and the fields
    // set below pick the default sizes.
    this.keySpecs = new KeySpec[]{ new KeySpec(128, 256, 64) };
    // The IV length set here is also passed as the streams' feedbackBits when sessions are created.
    this.ivSpecs = new KeySpec[]{ new KeySpec(128, 256, 64) };
    this.tagSpecs = new KeySpec[]{ new KeySpec(8, 128, 8) };

    keyBits = 256;
    tagBits = 128;
    ivBits = 128;

    // 12 bytes times 8 gives a 96-bit nonce, which generateNonce turns back into 12 random bytes.
    this.setNonceBits(12 * 8);
  }

  @Override
  public AeadSession createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException
  {
    // The tag length comes from getTagLength when the session is created and is fixed into that
    // session from then on.
    return new Encryptor(key, iv, aad, getTagLength(), ivBits);
  }

  @Override
  public AeadSession createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag)
     throws CryptoException
  {
    return new Decryptor(key, iv, aad, tag, getTagLength(), ivBits);
  }

  @Override
  public void generateKey() throws CryptoException
  {
    // keyBits / 8 gives 32 random bytes for the default 256-bit key.
    setKey(SecureRandomUtil.generate(keyBits / 8));
  }

  @Override
  public void generateNonce() throws CryptoException
  {
    // As many random bytes as the nonce width set in the constructor (12 bytes).
    setNonce(SecureRandomUtil.generate(nonceBits / 8));
  }

  /**
   * Per-session working data that GcmEngine reads and updates; its contents only mean something
   * once GcmEngine.init has filled them for one key, IV and AAD.
   */
  class GcmState
  {
    public boolean initialized = false;
    public byte[] tag = null;
    public int tagLength = 12;

    public int[] encrypting = null;
    public int[] tableB = null;

    public int bufferPos = 0;
    public byte[] key = null;
    public byte[] hashSubkey = new byte[16];
    public TextBuffer textBuffer = null;

    public byte[] keyStream = new byte[24];

    public byte[] counter = new byte[16];
    public byte[] encryptedCounter = new byte[16];
    public byte[] iv = null;
    public byte[] aad = null;
    public byte[] encryptedJ0 = null;
    public byte[] prevBlock = null;
    public byte[] ghash = new byte[16];

    public int position = 0;

    public long aadLength = 0;
    public long dataLength = 0;
  }

  class Encryptor extends EncryptingBlockStream implements AeadSession
  {
    Encryptor(byte[] key, byte[] iv, byte[] aad, int tagLength, int feedbackBits)
    {
      super(iv, 16, 16, 1, 1, feedbackBits);
      this.streaming = true;
      this.authenticated = true;
      this.finalizeOnClose = true;

      this.key = key;
      // Engine setup happens once, here, with true selecting the encrypting direction, so the
      // state is ready before the first processBlock call.
      GcmEngine.init(state, true, key, iv, aad, tagLength);
    }

    @Override
    protected void initialize() throws Exception { }

    @Override
    protected void processBlock(byte[] in, int inOffset, int inLength, byte[] out,
      int outOffset)
    throws Exception
    {
      GcmEngine.processBytes(state, in, inOffset, inLength, out, outOffset);
    }

    @Override
    public byte[] finish(byte[] finalIn, int finalInOffset, int finalInLength)
      throws Exception
    {
      // The final input is copied so the caller's array is left untouched; the copy is what
      // GcmEngine.finish works on and what is returned.
      byte[] processed = new byte[finalInLength];
      // A new tag array of the session's tag length is allocated on each finish and filled by
      // GcmEngine.finish, so getTag only returns a tag after finish.
      state.tag = new byte[state.tagLength];

      System.arraycopy(finalIn, finalInOffset, processed, 0, finalInLength);
      GcmEngine.finish(state, processed, state.tag);
      return processed;
    }

    @Override
    public byte[] getTag()
    {
      return state.tag;
    }

    /**
     * The tag is produced by finish, so a value supplied from outside is dropped.
     */
    @Override
    public void setTag(byte[] value)
    {
      // Ignore.
    }

    private final GcmState state = new GcmState();
    private final byte[] key;
  }

  class Decryptor extends DecryptingBlockStream implements AeadSession
  {
    Decryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagLength, int feedbackBits)
    {
      super(iv, 16, 16, 1, 1, feedbackBits);
      this.streaming = true;
      this.authenticated = true;
      this.finalizeOnClose = true;

      this.key = key;
      // The expected tag is stored before init so that finish has something to compare against;
      // setTag can replace it later.
      state.tag = tag;
      GcmEngine.init(state, false, key, iv, aad, tagLength);
    }

    /**
     * The third argument is not read, so the expected tag set earlier stays in place while the IV,
     * AAD and tag length are set for the next message.
     */
    @Override
    public void reset(byte[] iv, byte[] aad, byte[] unused, int tagLength) throws CryptoException
    {
      // the key given at construction is reused
      GcmEngine.init(state, false, key, iv, aad, tagLength);
    }

    @Override
    protected void initialize() throws Exception { }

    @Override
    protected void processBlock(byte[] in, int inOffset, int inLength, byte[] out,
      int outOffset)
    throws Exception
    {
      GcmEngine.processBytes(state, in, inOffset, inLength, out, outOffset);
    }

    @Override
    public byte[] finish(byte[] finalIn, int finalInOffset, int finalInLength)
      throws Exception
    {
      // An empty expected tag is rejected unless the session was set up with a zero tag length.
      if ((state.tag.length <= 0) && (state.tagLength != 0))
      {
        throw new PacketException("Tag must be specified.");
      }

      String error = "Failed to decrypt: invalid cipher/tag.";

      // A length mismatch fails with the same code and message as a wrong tag; for example, a
      // 16-byte session tag length against a 12-byte stored tag throws before any data is
      // processed.
      if (state.tagLength != state.tag.length)
      {
        throw new PacketException(2001, error);
      }

      byte[] processed = new byte[finalInLength];
      byte[] check = new byte[state.tagLength];

      System.arraycopy(finalIn, finalInOffset, processed, 0, finalInLength);

      // finish writes the computed tag into check, which is then compared in constant time with
      // the stored tag.
      GcmEngine.finish(state, processed, check);

      // Compare valid tag to tag passed in
      if (!java.security.MessageDigest.isEqual(check, state.tag))
      {
        // On a mismatch the decrypted bytes are discarded and never returned.
        throw new PacketException(2001, error);
      }
      return processed;
    }

    @Override
    public byte[] getTag()
    {
      return state.tag;
    }

    @Override
    public void setTag(byte[] value)
    {
      this.state.tag = value;
    }

    private final GcmState state = new GcmState();
    private final byte[] key;
  }
}
