/*
 * Checks small stream and protocol classes in isolation by feeding them in-memory bytes, temporary
 * files, a loopback socket pair or hand-built frames, then asserting the bytes, lengths, flags and
 * error codes they give back. Trickle caps every read and skip at one byte, so a class that
 * expects one call to fill its buffer is caught. newStream gives QuicStream a proxy connection, so
 * the stream logic runs without a network.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the unreached stream and protocol fragments compute. */
class ProtocolFragmentsTest {
  /**
   * Counts the bytes rather than keeping them, reading four at a time until read gives -1.
   */
  private static int readAll(InputStream in) throws Exception {
    byte[] b = new byte[4];
    int total = 0;
    for (int n; (n = in.read(b, 0, b.length)) != -1; ) {
      total += n;
    }
    return total;
  }

  /** Hands on at most one byte per read or skip, as a slow network stream may. */
  private static class Trickle extends FilterInputStream {
    Trickle(byte[] data) {
      super(new ByteArrayInputStream(data));
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      // Math.min caps each request at one byte; a zero-length request stays zero.
      return super.read(b, off, Math.min(len, 1));
    }

    @Override
    public long skip(long n) throws IOException {
      return super.skip(Math.min(n, 1));
    }
  }

  @Test
  void checksumStreamChecksTheCrc32OfWhatWasRead() throws Exception {
    byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
    // 0xCBF43926 is the standard CRC-32 check value of the ASCII digits 123456789.
    ChecksumInputStream good = new ChecksumInputStream(new ByteArrayInputStream(data), 0xCBF43926, true);
    assertEquals(9, readAll(good));
    good.close();
    // This value is one higher than the right one, so reading succeeds but close throws with code
    // 127.
    ChecksumInputStream bad = new ChecksumInputStream(new ByteArrayInputStream(data), 0xCBF43927, true);
    readAll(bad);
    assertEquals(127, assertThrows(PacketException.class, bad::close).getCode());
  }

  @Test
  void bulkReadsGiveMinusOneAtTheEnd() throws Exception {
    byte[] b = new byte[8];
    ByteBufferInputStream buffered = new ByteBufferInputStream(new byte[] {1, 2});
    // Both streams answer a read at the end with -1, not 0, which the loop in readAll depends on.
    assertEquals(2, buffered.read(b, 0, 8));
    assertEquals(-1, buffered.read(b, 0, 8));
    CrlfNormalizingStream crlf = new CrlfNormalizingStream(new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.US_ASCII)));
    // Three input bytes come out as four, since the bare newline gains a carriage return.
    assertEquals(4, crlf.read(b, 0, 8));
    assertEquals(-1, crlf.read(b, 0, 8));
  }

  @Test
  void decryptingStreamReadsASaltAndVerifierThatArriveByteByByte() throws Exception {
    byte[] password = "secret".getBytes(StandardCharsets.US_ASCII);
    byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
    ZipKeyGenerator keys = new ZipKeyGenerator();
    keys.generate(password, salt, new AesKeyStrength(128));
    // The ten bytes are the eight salt bytes followed by the two verifier bytes derived from the
    // same password and salt.
    byte[] header = {1, 2, 3, 4, 5, 6, 7, 8, keys.getPasswordVerifier()[0], keys.getPasswordVerifier()[1]};
    // Trickle hands the header over one byte per read; the test passes if construction returns
    // without throwing.
    new DecryptingInputStream(new Trickle(header), password, 128, header.length + 10, new ZipKeyGenerator());
  }

  @Test
  void seekableStreamKeepsItsPlaceAndEnds() throws Exception {
    SeekableInput in = new SeekableInput(new Trickle("abcdef".getBytes(StandardCharsets.US_ASCII)));
    // seek works over a source that gives one byte per call, and readUnsigned returns 'd', at
    // offset 3, as an int.
    in.seek(3);
    assertEquals('d', in.readUnsigned());
    in.bufferStream();
    // After bufferStream the whole length, six, is known, and reading goes on from offset 4.
    assertEquals(6, in.getLength());
    assertEquals('e', in.readUnsigned());
    assertEquals('f', in.readByte());
    // Past the last byte, readByte throws IOException rather than returning a marker.
    assertThrows(IOException.class, in::readByte);
  }

  @Test
  void sequencedFilesNeedTheFirstAndEndAtTheFirstMissing(@TempDir Path dir) throws Exception {
    // The two question marks take a two-digit number, so the first file is part00.txt.
    String template = dir.resolve("part??.txt").toString();
    // With no first file, the constructor fails with code 4.
    assertEquals(4, assertThrows(PacketException.class, () -> new SequencedFileInputStream(template)).getCode());
    Files.write(dir.resolve("part00.txt"), new byte[] {'a'});
    SequencedFileInputStream in = new SequencedFileInputStream(template);
    assertEquals('a', in.read());
    // part01.txt does not exist, so the sequence ends after the single byte of part00.txt.
    assertEquals(-1, in.read());
  }

  @Test
  void bufferedChannelSendsWhatWasQueuedWhenBytesArrive() throws Exception {
    // Port 0 lets the system choose a free loopback port, and accept returns the server end of the
    // connection the client opened.
    try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        SocketChannel peer = server.accept();
        Selector selector = Selector.open()) {
      // register rejects a channel in blocking mode, so this must come first.
      client.configureBlocking(false);
      BufferedChannel channel = new BufferedChannel(client.register(selector, 0), null, null, "");
      channel.write("ping".getBytes(StandardCharsets.US_ASCII));
      // The queued bytes are sent once onBytesRead is called, which leaves nothing pending.
      channel.onBytesRead(4);
      assertTrue(channel.isPendingWriteEmpty());
      ByteBuffer got = ByteBuffer.allocate(4);
      // One read may return fewer than four bytes, so the peer keeps reading until the buffer is
      // full.
      while (got.hasRemaining()) {
        peer.read(got);
      }
      assertEquals("ping", new String(got.array(), StandardCharsets.US_ASCII));
    }
  }

  @Test
  void stunTypesWithTheHighBitSetAreOptional() {
    // Types with the high bit, 0x8000, set are optional; the same check on a type without that bit
    // answers false.
    assertTrue(new StunAttribute(0x8022, new byte[0]).isOptional()); // SOFTWARE
    assertFalse(new StunAttribute(0x0006, new byte[0]).isOptional()); // USERNAME
  }

  @Test
  void quicStreamDeliversOutOfOrderFramesInOrder() {
    QuicStream stream = newStream();
    byte[] last = "ghi".getBytes(StandardCharsets.US_ASCII);
    // Bytes at offset 6 to 8 arrive first, with fin set; nothing can be released while 0 to 5 are
    // missing.
    assertEquals(0, stream.readFrame(new QuicFrame(0, 6, 3, last, true)).length);
    // Offsets 3 to 5 still leave a gap at 0, so again nothing comes out.
    assertEquals("", read(stream, 3, "def"));
    // Filling offset 0 releases all nine bytes in order.
    assertEquals("abcdefghi", read(stream, 0, "abc"));
    // Bytes already delivered, sent again, yield nothing.
    assertEquals("", read(stream, 0, "abc"));
    assertTrue(stream.isFinReceived());
  }

  @Test
  void quicStreamSendsFinOnlyWithItsLastFrame() {
    QuicStream stream = newStream();
    stream.write("abcdef".getBytes(StandardCharsets.US_ASCII), 0, 6, true);
    // With 3 as the frame size, the six bytes go out as two frames, and only the second carries
    // fin.
    QuicFrame first = stream.nextFrame(3);
    assertTrue(stream.nextFrame(3).isFin());
    stream.onFrameLost(first);
    // After a loss report, the lost frame is the next one sent, equal to the original and still
    // without fin.
    assertEquals(first, stream.nextFrame(3));
    assertFalse(first.isFin());
  }

  /** A stream of a client connection whose every limit is 1000; it is also its own context. */
  private QuicStream newStream() {
    QuicConnection c = (QuicConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {QuicConnection.class, QuicConnection.Context.class}, (p, m, a) -> {
          Class<?> t = m.getReturnType();
          // Any other return type gets null, which the proxy turns into a NullPointerException for
          // a primitive such as int. Each call asking for TransportParameters gets a new instance.
          return t == TransportParameters.class ? new TransportParameters() : t == long.class ? 1000L
              : t == boolean.class ? Boolean.TRUE : t == QuicConnection.Context.class ? p : null;
        });
    return new QuicStream(c, 0);
  }

  private static String read(QuicStream stream, long offset, String data) {
    byte[] b = data.getBytes(StandardCharsets.US_ASCII);
    // Sends the text at the given offset without fin and decodes whatever bytes the stream
    // releases.
    return new String(stream.readFrame(new QuicFrame(0, offset, b.length, b, false)), StandardCharsets.US_ASCII);
  }
}
