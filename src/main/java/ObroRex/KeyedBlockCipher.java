package ObroRex;

/// <summary>
/// Cipher keyed by three key schedules taken from the key data; unless the key data is
/// 24 bytes long, the first schedule is reused as the third.
/// </summary>
class KeyedBlockCipher extends AbstractCipher {

 private int[] keyWordsA = new int[32];
 private int[] keyWordsB = new int[32];
 private int[] keyWordsC = new int[32];

    /// <summary>
    /// Creates the cipher from the key data and the nonce
    /// </summary>
    /// <param name="keyData">Key data the key schedules are expanded from</param>
    /// <param name="nonce">Nonce passed to the base cipher</param>
    KeyedBlockCipher(byte[] keyData, byte[] nonce ,
    int mode, int padding, int feedbackBits) {
        // Both sizes passed to the base cipher are 8.
        super(nonce, 8, 8, mode,
        padding, feedbackBits);

        KeySchedule.expand(keyData, 0, keyWordsA);
        // The key schedules start at byte offsets 0 and 8, so the key data needs at least 16
        // bytes.
        KeySchedule.expand(keyData, 8, keyWordsB);

        if (keyData.length == 24)
        {
            // Only 24-byte key data gives the third schedule, from offset 16.
            keyWordsC = new int[32];
            KeySchedule.expand(keyData, 16, keyWordsC);
        }
        else
        {
            // The third schedule is the same array object as the first, not a copy.
            keyWordsC = keyWordsA;
        }

        // Both flags are set here, so the cipher is ready once constructed.
        keySet = true;
        ivSet = true;
    }

    /// <summary>
    /// Loads the three key schedules into the cipher engine
    /// </summary>
    @Override
    protected void setupKeys() throws Exception {

        BlockCipherCore.setKeys(keySchedules, keyWordsA, keyWordsB, keyWordsC);
    }
}
