package ObroRex;

import java.io.IOException;
import java.io.OutputStream;

// This is a simple class which implements an output stream that
// directs output to a ChannelSink and optionally to a local
// stream.

class TeeOutputStream extends OutputStream {

    private ChannelSink channel = null;
    private String id = null;
    /**
     * A one-byte buffer is reused for single-byte writes, so this stream is not safe for
     * concurrent writers.
     */
    private byte[] buffer = new byte[1];
    private OutputStream stream = null;

    public TeeOutputStream(OutputStream sink, ChannelSink channel, String id) {

        this.channel = channel;
        this.id = id;
        stream = sink;
    }

    @Override
    public void write(int b) throws IOException {

        if (stream != null)
            stream.write(b);

        if (channel != null) {
            // Only the low 8 bits of the int are sent, as the OutputStream contract requires.
            buffer[0] = (byte) (b & 0xFF);
            channel.send(id, buffer, 0, 1);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (stream != null)
            stream.write(buffer, offset, length);

        if (channel != null)
            channel.send(id, buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
        if (stream != null)
            stream.flush();
    }

    // Close the local stream, if any.

    @Override
    public void close() throws IOException {
        // The channel is not closed here; its lifetime is managed elsewhere.
        if (stream != null)
            stream.close();
    }
}
