/*
 * Encrypts or decrypts data in 16-byte blocks under a key split into two equal halves: the first
 * half keys the block cipher and the second keys the tweak. update accepts only whole blocks,
 * while doFinal also accepts a trailing partial block. Both go through processData, which keeps
 * the running offset between calls. setNonce should be called before the first call, and
 * checkpointInterval sets how many bytes share one nonce.
 */
package ObroRex;

/**
 * Tweaked block cipher mode: each block is XORed with a tweak before and after the block cipher.
 * The tweak is derived from the sector number, doubled after every block and rebuilt at each new
 * sector; a trailing partial block is handled with ciphertext stealing.
 */
class OcbCipher implements BlockCipher {
   private boolean isEncrypting;
   private int[] encryptionKeys = new int[64];
   private int[] decryptionKeys = new int[64];
   private int numberOfRounds = 10;
   private int[] tweakKeys = null;
   private byte[] offset = null;
   /**
    * Sector counter; processData increments it at every checkpoint.
    */
   long nonce;
   protected byte[] buffer = null;
   /**
    * Bytes per nonce; processData divides it by 16 to get blocks per nonce, so 512 gives 32
    * blocks.
    */
   public int checkpointInterval = 512;

   /**
    * Both halves are expanded with the same length, so the round count returned for the first half
    * also fits the tweak schedule.
    */
   OcbCipher(byte[] key) {
      int halfLength = key.length / 2;
      this.tweakKeys = new int[64];
      // only the encryption schedule of the tweak key is used
      int[] tweakDecryptionKeys = new int[64];
      this.buffer = new byte[16];
      this.numberOfRounds = CipherCore.expandKey(key, 0, halfLength, this.encryptionKeys, this.decryptionKeys);
      CipherCore.expandKey(key, halfLength, halfLength, this.tweakKeys, tweakDecryptionKeys);
   }

   OcbCipher(byte[] key, boolean isEncrypting) {
      this(key);
      this.isEncrypting = isEncrypting;
   }

   @Override
   public boolean requiresNonce() {
      return true;
   }

   @Override
   public int getNonceSize() {
      return 16;
   }

   @Override
   public int getBlockSize() {
      return 16;
   }

   @Override
   public int update(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
      // Only whole blocks are processed and counted; for example, 40 bytes processes and returns
      // 32.
      int processed = length / 16 * 16;
      this.processData(input, inputOffset, processed, output, outputOffset, false);
      return processed;
   }

   @Override
   public byte[] doFinal(byte[] input, int inputOffset, int length) throws Exception {
      byte[] output = new byte[length];
      this.processData(input, inputOffset, length, output, 0, true);
      return output;
   }

   public void setNonce(long nonce) {
      this.nonce = nonce;
      // A new offset array is built here, so processing continues from the offset derived from
      // this nonce.
      this.offset = new byte[16];
      this.computeOffset();
   }

   public void setCheckpointInterval(int checkpointInterval) {
      this.checkpointInterval = checkpointInterval;
   }

   /**
    * Fills the offset from the nonce and encrypts it with the tweak schedule.
    */
   private void computeOffset() {
      ByteUtil.putLong(this.nonce, this.offset, 0, 16);
      CipherCore.encryptBlock(this.offset, this.tweakKeys, this.numberOfRounds);
   }

   /**
    * Multiplies the offset by two as a little-endian 128-bit value: each byte shifts left and
    * takes the carry from the byte below it, and a bit shifted out of the last byte is folded into
    * byte 0 with 0x87.
    */
   private void doubleOffset() {
      byte carry = 0;
      byte nextCarry = 0;

      for(int i = 0; i < 16; ++i) {
         nextCarry = (byte)(this.offset[i] >> 7 & 1);
         this.offset[i] = (byte)((this.offset[i] << 1) + carry & 0xff);
         carry = nextCarry;
      }

      if(nextCarry != 0) {
         this.offset[0] ^= 0x87;
      }
   }

   private void applyBlockCipher() {
      if(this.isEncrypting) {
         CipherCore.encryptBlock(this.buffer, this.encryptionKeys, this.numberOfRounds);
      } else {
         CipherCore.decryptBlock(this.buffer, this.decryptionKeys, this.numberOfRounds);
      }

   }

   private void processData(byte[] input, int inputOffset, int length, byte[] output, int outputOffset, boolean isFinal) throws CryptoException {
      // Empty input does nothing; any other input needs at least one full block, and only a final
      // call may end in a partial block.
      if(length == 0) {
         return;
      }

      if(length < 16) {
         throw new CryptoException("Invalid Input.");
      }

      int blockCount = length / 16;
      int remainder = length % 16;
      if(!isFinal && remainder > 0) {
         throw new CryptoException("Invalid Input.");
      }

      // With a partial block, the last full block is left for the stealing step; for example, 40
      // bytes gives 2 blocks with a remainder of 8, so only 1 block goes through the loop.
      int fullBlocks = remainder == 0 ? blockCount : blockCount - 1;
      if(this.offset == null) {
         this.offset = new byte[16];
         this.computeOffset();
      }

      int block = 0;

      for(int remaining = length; block < fullBlocks && remaining > 0; remaining -= 16, ++block) {
         System.arraycopy(input, inputOffset, this.buffer, 0, 16);
         inputOffset += 16;
         // Blocks are counted from the start of this call; every checkpointInterval/16 blocks, the
         // nonce advances and the offset is rebuilt.
         if(block % (this.checkpointInterval / 16) == 0 && block != 0) {
            ++this.nonce;
            this.computeOffset();
         }

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         this.applyBlockCipher();

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         this.doubleOffset();
         System.arraycopy(this.buffer, 0, output, outputOffset, 16);
         outputOffset += 16;
      }

      // If the loop ended exactly on a checkpoint, the offset is rebuilt, so the next block, here
      // or in a later call, uses the next nonce.
      if(block % (this.checkpointInterval / 16) == 0 && block != 0) {
         ++this.nonce;
         this.computeOffset();
      }

      // ciphertext stealing for the trailing partial block
      if(remainder > 0) {
         byte[] savedOffset = new byte[16];
         // Decryption must undo the second-to-last block with the following offset, so the current
         // offset is saved and doubled first.
         if(!this.isEncrypting) {
            System.arraycopy(this.offset, 0, savedOffset, 0, 16);
            this.doubleOffset();
         }

         System.arraycopy(input, inputOffset, this.buffer, 0, 16);
         inputOffset += 16;

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         this.applyBlockCipher();

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         // Encryption doubles afterwards, leaving the next offset for the final combined block.
         if(this.isEncrypting) {
            this.doubleOffset();
         }

         // The first remainder bytes of that block become the short last output; the partial input
         // replaces them, and the block's remaining bytes are kept.
         byte[] stolenTail = new byte[remainder];
         System.arraycopy(this.buffer, 0, stolenTail, 0, remainder);
         System.arraycopy(input, inputOffset, this.buffer, 0, remainder);
         if(!this.isEncrypting) {
            // Decryption restores the saved offset for the combined block, the reverse of the
            // encryption order.
            System.arraycopy(savedOffset, 0, this.offset, 0, 16);
         }

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         this.applyBlockCipher();

         for(int i = 0; i < 16; ++i) {
            this.buffer[i] ^= this.offset[i];
         }

         // The combined block is written first and the stolen tail second, so the output is as
         // long as the input.
         System.arraycopy(this.buffer, 0, output, outputOffset, 16);
         outputOffset += 16;
         System.arraycopy(stolenTail, 0, output, outputOffset, remainder);
      }
   }

}
