/*
 * Triple-DES engine over 8-byte blocks: the constructor expands the key material into three
 * schedules, and processBlock encrypts or decrypts the current block with them.
 */
package ObroRex;

class BlockCipherEngine extends BlockCipherStream {
    private int[] key1 = new int[32];
    private int[] key2 = new int[32];
    private int[] key3 = new int[32];

    BlockCipherEngine(byte[] keyMaterial, byte[] iv, int mode, int padding, int feedbackBits) {
        super(iv, 8, 8, mode, padding, feedbackBits);
        DesKeySchedule.expand(keyMaterial, 0, this.key1);
        DesKeySchedule.expand(keyMaterial, 8, this.key2);
        // Only a 24-byte key gives three separate schedules; any other length reads bytes 0 to 15
        // only.
        if (keyMaterial.length == 24) {
            this.key3 = new int[32];
            DesKeySchedule.expand(keyMaterial, 16, this.key3);
        } else {
            // Two-key variant reuses the first key as the third
            this.key3 = this.key1;
        }

        this.ivRequired = true;
        this.chained = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 decrypt, and every other mode encrypts with the same three schedules.
        if (this.mode != 4 && this.mode != 3) {
            TripleDes.encryptBlock(this.block, this.key1, this.key2, this.key3);
        } else {
            TripleDes.decryptBlock(this.block, this.key1, this.key2, this.key3);
        }

    }
}
