/*
 * Wraps a stream so that bytes read through the array read method are fed into a CRC-32 checksum
 * when checking is enabled. On close, the final value is compared with the expected one, and a
 * mismatch throws a PacketException. For reading, only the array form of read is supported; skip
 * goes straight to the source, so skipped bytes are not added to the checksum.
 */
package ObroRex;

import java.io.IOException;
import java.io.InputStream;

class ChecksumInputStream extends InputStream {

    InputStream source;
    Crc32Checksum checksum;
    int expectedCrc;
    
    public ChecksumInputStream(InputStream source, int expectedCrc, boolean isCheckSumEnabled) {
        this.source = source;
        // When checking is disabled, checksum stays null, and both read and close skip all CRC
        // work.
        if (isCheckSumEnabled) {
            this.checksum = new Crc32Checksum();
            this.expectedCrc = expectedCrc;
        }
    }

    @Override
    public int available() throws IOException {
        throw new IOException("Method not supported");
    }
    
    @Override
    public int read() throws IOException {
        throw new IOException("Method not supported");
    }

    @Override
    public long skip(long n) throws IOException {
        return source.skip(n);
    }
    
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int count = source.read(b, off, len);
        if (checksum != null) {
            checksum.update(b, off, count);
        }

        return count;
    }

    @Override
    public void close() throws IOException {
        // The source is closed before the comparison, so it is already closed when a mismatch is
        // thrown.
        source.close();
        if (checksum != null) {
            int resultCrc = checksum.getValue();
            if (expectedCrc != resultCrc) {
                throw new PacketException(127, "The CRC checksum is incorrect.");
            }
        }
    }

    
}
