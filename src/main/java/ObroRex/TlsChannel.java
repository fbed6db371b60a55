package ObroRex;

/**
 * Where a TLS engine reads and writes its records.
 */
public interface TlsChannel {
  int read(byte[] buffer, int offset, int size) throws PacketException;

  /**
   * Writes size bytes from offset; timeout and reserved are passed as given.
   */
  void write(byte[] buffer, int offset, int size, int timeout, int reserved) throws PacketException;
}
