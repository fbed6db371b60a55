package ObroRex;

/**
     * <summary>
     * Holds a signed key.
     * </summary>
     */
    class SignedKey extends BaseObject implements Cloneable
    {
        private PgpKey key;

        /**
         * <summary>
         * Signature verification state.
         * </summary>
         */
        private int state;

        /**
         * <summary>
         * Initializes a new instance of the <see cref="T:SignedKey"/> class.
         * </summary>
         * <param name="key">key instance</param>
         */
        public SignedKey(PgpKey key)
        {
            // A new key starts in state 1.
            this.state = 1;
            this.key = key;
        }

        /**
         * <summary>
         * Gets the key.
         * </summary>
         */
        public PgpKey getKey()
        {
            return key;
        }

        /**
         * <summary>
         * Sets the signature state.
         * </summary>
         */
        public void setState(int value)
        {
            state = value;
        }

        /**
         * <summary>
         * Verifies a direct signature.
         * </summary>
         */
        public void verifyDirectSignature(PgpSignature signature)
        {
            // In state 2 or 4 verification is skipped and no exception is thrown.
            if (state == 2 || state == 4)
            {
                return;
            }

            // The same signature object is given as both arguments.
            if (!key.verify(signature, signature))
            {
                throw new PacketException(119, "Direct Key signature is not valid.");
            }

            // A successful check sets state 2, so a repeated call skips verification.
            state = 2;
        }

  }
