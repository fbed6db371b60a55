package ObroRex;

/**
 * Receives the chunks a BufferedChunkOutputStream sends: {@code count} bytes of {@code buf}.
 */
public interface PacketSink {
  /**
   * Only the first count bytes are meant; the buffer may be longer.
   */
  void send(byte[] buf, int count);
}
