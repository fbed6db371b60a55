package ObroRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads AES encrypted input streams:
 * <ul>
 * <li>the stream starts with the AES salt and a two byte password verifier
 * <li>encrypted data is followed by a 10 byte HMAC-SHA1 authentication code
 * </ul>
 */
public class DecryptingInputStream extends InputStream {

  InputStream source; // The source inputstream

  AesDecryptor cipher = null; // AES cipher
  AesKeyStrength keyStrength = null;

  byte[] buffer; // Buffer for decrypted data
  int bufferStart; // Index for first unconsumed byte in buffer
  int bufferEnd; // Index for last unconsumed byte +1 in buffer
  boolean eofReached; // true if source input stream has been drained

  long totalLength; // length of source data
  long bytesRead; // total number of bytes read from source stream,

  byte[] footer; // array for reading AES footer data

  MacEngine mac = null; // HMAC SHA1

  byte[] header = null; // Salt[]
  byte[] passwordVerifier = new byte[2]; // two bytes for password verifier.

  byte[] aesKey = null; // AES keys
  byte[] macKey = null;

  /**
   * Creates an input stream that reads AES-encrypted data. Key generation,
   * password verifier testing, and MAC creation are done in the constructor.
   * 
   * @param sourceStream Source stream to be decrypted
   * @param pwBytes password in byte array form
   * @param bits key strength
   * @param totalLength Total length of the source data
   * @param keyGen key generator to use to generate the necessary keys
   */
  public DecryptingInputStream(InputStream sourceStream,
                                     byte[] pwBytes,
                                     int bits,
                                     long totalLength,
                                     ZipKeyGenerator keyGen)
      throws IOException, PacketException {
    // Initialize buffers
    buffer = new byte[16000];
    // The buffer holds decrypted bytes from bufferStart to bufferEnd; bytes before bufferStart
    // have been consumed.
    bufferStart = 0;
    bufferEnd = 0;
    eofReached = false;
    // init source stream
    source = sourceStream;
    // Init footer array
    footer = new byte[10];

    try {

      keyStrength = new AesKeyStrength(bits);
      header = new byte[keyStrength.getSaltLength()];

      // Read Salt
      sourceStream.readNBytes(header, 0, keyStrength.getSaltLength());
      // Read password verifier
      sourceStream.readNBytes(passwordVerifier, 0, 2);

      // Generate keys
      keyGen.generate(pwBytes, header, keyStrength);
      aesKey = keyGen.getAesKey();
      macKey = keyGen.getMacKey();

      // Test password
      if (!ByteArrayUtil.sameBytes(keyGen.getPasswordVerifier(),
          passwordVerifier))
        throw new PacketException(105,
            "The password is missing or incorrect.");

      // Create cipher
      cipher = new AesDecryptor(aesKey);

      // Create MAC
      mac = CryptoFactory.createMac("hmacsha1");
      CryptoFactory.initMac(mac, macKey);
      mac.reset();

    } catch (CryptoException e) {
      throw new PacketException(199,
          "Error creating keys.");
    }

    this.totalLength = totalLength;
    // bytesRead starts after the header, so it counts positions in the source stream and reaches
    // totalLength minus the 10-byte footer at the end of the data.
    bytesRead = (header.length + 2); // Salt + password verifier

  }

  /**
   * Rounds a value up to the next multiple of another value.
   * <ul>
   * <li>roundUp(13, 16) returns 16.
   * <li>roundUp(135, 16) returns 144.
   * <li>roundUp(140, 16) returns 144.
   * <li>roundUp(145, 16) returns 160.
   * </ul>
   * 
   * @param n Value to round
   * @param powerOf2 value to round to a multiple of
   * @return Input value rounded up to the next multiple
   */
  private int roundUp(int n, int powerOf2) {
    // Works for any positive divisor, not only powers of two: roundUp(13, 16) = (13+15)/16*16 =
    // 16.
    return ((((n) + (powerOf2 - 1)) / powerOf2) * powerOf2);
  }

  /**
   * Get up to n decrypted data bytes in the buffer. If more bytes are in the
   * buffer, they're left there for later consumption. If less bytes are
   * available, eof is reached or an exception occurs.<br>
   * Reads are rounded up to a multiple of the AES block size.
   * 
   * @param n number of bytes requested
   * @return number of bytes to be read
   * @throws IOException on IOErrors
   */
  private int fill(int n) throws IOException {
    int bytesToRead = 0;
    int bytesToConsume = 0;
    boolean endReached = false;

    // Reset buffer to start, if needed
    if (bufferStart == buffer.length) {
      bufferStart = 0;
      bufferEnd = 0;
    }
    int oldBufferEnd = bufferEnd;

    int byteCount = bufferEnd - bufferStart;
    if (byteCount >= n) {
      return n;
    }

    // If eof reached, return the number of bytes that are left
    if (eofReached) {
      if (byteCount > 0) {
        return byteCount;
      }

      return -1;
    }

    if (bufferEnd < buffer.length) {

      // read data
      bytesToRead = 1024;
      // Reads at least 1024 bytes; larger requests are rounded up to whole cipher blocks.
      if (n > bytesToRead + byteCount)
        bytesToRead = roundUp(n - byteCount, cipher.getBlockSize());

      // truncate to available space
      if (bytesToRead > (buffer.length - bufferEnd))
        bytesToRead = buffer.length - bufferEnd;

      // Check if last block to be read is about to be read
      if ((bytesRead + byteCount + 10 + bytesToRead) >= totalLength) {
        bytesToRead = (int)(totalLength - byteCount - 10 - bytesRead);
        endReached = true;
      }
    }

    // Read bytesToRead bytes into the buffer
    while (bytesToRead > 0) {
      int readResult = source.read(buffer, bufferEnd, bytesToRead);

      if (readResult == -1) {
        throw new IOException(
            "Unexpected EOF; AES footer not found.");
      }
      bytesToRead -= readResult;
      bufferEnd += readResult;
    }

    bytesToConsume = (bufferEnd - oldBufferEnd);
    if (endReached) {

      eofReached = true;

      // The last chunk may be a partial block; the decrypt length is rounded up to a block, while
      // the MAC covers only the bytes actually read.
      bytesToConsume = roundUp(bytesToConsume, cipher.getBlockSize());

      for (int i = 0; i < 10; i++) {
        int readVal = source.read();
        if (readVal == -1) {
          throw new IOException(
              "Unexpected end of AES data: could not read footer.");
        }
        footer[i] = (byte)readVal;
      }
    }

    // Now bytesToConsume contains the number of bytes to read in the buffer
    // Do decryption
    try {
      // update mac with encrypted buffer content
      mac.process(buffer, oldBufferEnd, (bufferEnd -
          oldBufferEnd), buffer,
          oldBufferEnd);

      // check mac on last block
      if (endReached) {

        // update mac with empty input for final block
        mac.update(ArrayConstants.EMPTY_BYTES, 0, 0);
        byte[] macBytes = CryptoFactory.finishMac(mac);
        for (int i = 0; i < footer.length; i++) {
          // Only the first 10 MAC bytes are compared with the footer.
          if (footer[i] != macBytes[i]) {
            throw new IOException(
                "Authentication code mismatch in AES block.");
          }
        }
      }

    } catch (Exception e) {
      throw new IOException(PacketException.getErrorText(e));
    }

    cipher.decrypt(buffer, oldBufferEnd, bytesToConsume);

    byteCount = (bufferEnd - bufferStart);
    if (byteCount >= n) {
      return n;
    }
    return byteCount;
  }

  /**
   * Reads a single byte from the source stream, into the target buffer.
   * 
   * @return next byte read from the stream, or -1 when at end of stream
   * @throws IOException on IOErrors
   */
  @Override
  public int read() throws IOException {

    if (fill(1) == -1) {
      return -1;
    }
    // This stops one byte before the footer even when the buffer still holds bytes.
    if (bytesRead + 10 == totalLength) {
      return -1;
    }

    bytesRead++;
    return buffer[bufferStart++] & 0xFF;
  }

  /**
   * Reads up to len decrypted bytes into buf.
   * 
   * @param buf target buffer (destination)
   * @param off byte array offset to write to
   * @param len number of bytes to read
   * @return number of bytes read (and decrypted)
   * @throws IOException on IOErrors
   */
  @Override
  public int read(byte[] buf, int off, int len) throws IOException {

    // A zero-length read returns 0 without reading from the source.
    if (len == 0) {
      return 0;
    }

    int n = fill(len);
    if (n == -1) {
      return -1;
    }

    System.arraycopy(buffer, bufferStart, buf, off, n);
    bufferStart += n;
    bytesRead += n;

    return n;
  }
}
