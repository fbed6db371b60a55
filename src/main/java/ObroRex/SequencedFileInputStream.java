/*
 * Reads one file, or a numbered series of files read one after another as a single stream. A name
 * containing a run of '?' is a template: each open fills the run with the next sequence number.
 * When the current file reports no bytes available, the next file is opened. The series ends at
 * the first file that cannot be opened, after which reads return -1. The first file must exist and
 * open, or construction throws a PacketException.
 */
package ObroRex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class SequencedFileInputStream extends InputStream {

    private InputStream is;

    /**
     * Keeps the original name with its '?' run, so each reopen builds the next name from it.
     */
    private String nameTemplate = "";

    private boolean sequenced = false;

    /**
     * Counts the files opened so far in a series and is also the next number to fill in, starting
     * at 0.
     */
    private int sequence = 0;

    public SequencedFileInputStream(String filename) throws PacketException {
        nameTemplate = filename;
        openFile(filename);
    }

    // A run of '?' in the name is replaced by the zero-padded sequence number.
    private void openFile(String filename) throws PacketException {
        try {
            // The previous file is closed before the next one opens; a failure on close becomes
            // error 304.
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            throw new PacketException(304, "Error closing file \"" + filename + "\".");
        }
        // The first '?' must be past index 0 for the name to count as a template.
        if (filename.indexOf("?") > 0) {
            sequenced = true;
            int start = filename.indexOf("?");
            int count = 0;
            int ptr = start;
            while (ptr < filename.length()) {
                if (filename.charAt(ptr) == '?') {
                    count++;
                } else {
                    break;
                }
                ptr++;
            }
            String seq = "" + sequence;
            // Example: "log??.txt" with sequence 3 becomes "log03.txt" and the sequence moves to
            // 4. Wider numbers are not cut, so 123 gives "log123.txt".
            while (count > seq.length()) {
                seq = "0" + seq;
            }
            filename = filename.substring(0, start) + seq + filename.substring(start + count);
            sequence++;
        }
        File file = new File(filename);
        boolean exists = file.exists();

        // Sequence is 1 for the first file of a series and 0 for a plain name, so only then does a
        // missing file throw; later misses fall through to the open attempt.
        if ((sequence <= 1) && (!exists)) {
            throw new PacketException(4, "File \"" + filename + "\" does not exist.");
        }
        try {
            is = new BufferedInputStream(new FileInputStream(filename));
        } catch (IOException e1) {
            if (sequence <= 1) {
                throw new PacketException(4, "Cannot open file \"" + filename + "\" for reading.");
            }
            is = null;
            sequenced = false;
            sequence--;
        }
    }

    @Override
    public int read() throws IOException {
        int av = 0;
        // available() already moves to the next file when the current one reports 0. If that new
        // file also reports 0, read opens the one after it.
        if (sequenced) {
            av = available();
            if (av == 0) {
                openFile(nameTemplate);
            }
        }
        // is is null only after a series has ended, which reads as end of stream.
        if (is == null) {
            return -1;
        }
        return is.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads byte by byte through read(), so file switches within a series happen inside one call.
     * It returns the number of bytes stored, or -1 when the first byte is already at the end.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte) c;

        int i = 1;
        try {
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte) c;
                }
            }
        } catch (IOException ee) {
        }
        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips only within the current file and never moves to the next one in a series.
        return (is == null) ? 0 : is.skip(n);
    }

    /**
     * In a series this has a side effect: when the current file reports 0, it opens the next file
     * and reports that file's count.
     */
    @Override
    public int available() throws IOException {
        int av = 0;
        if (sequenced) {
            av = is.available();
            if (av == 0) {
                openFile(nameTemplate);
            }
        }
        if (is == null) {
            return 0;
        }
        return is.available();
    }

    @Override
    public void close() throws IOException {
        if (is != null) {
            is.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        if (is != null) {
            is.mark(readlimit);
        }
    }

    @Override
    public void reset() throws IOException {
        // With no open file, reset throws as unsupported; otherwise mark and reset act on the
        // current file only.
        if (is == null) {
            throw new IOException("mark/reset not supported");
        }
        is.reset();
    }

    @Override
    public boolean markSupported() {
        return (is != null) && is.markSupported();
    }

    /**
     * Number of files opened in the series; 0 for a plain file name.
     */
    public int getSequenceIndex() {
        return sequence;
    }
}
