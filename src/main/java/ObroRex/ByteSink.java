package ObroRex;

/**
 * Receives what a transfer produces: its status, its header block and the raw bytes of its body.
 */
public interface ByteSink {
  void onStatus(int status, String reason);

  void onHeader(byte[] header);

  void writeRaw(byte[] data);

  /** The bytes this sink kept, or null when it hands them on instead. */
  default byte[] toBytes() {
    // The default, for sinks that pass bytes on rather than keep them.
    return null;
  }
}
