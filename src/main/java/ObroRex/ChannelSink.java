package ObroRex;

import java.io.IOException;

/**
 * Sends bytes on the channel with the given id.
 */
public interface ChannelSink {
  /**
   * A failure to send is reported as IOException.
   */
  void send(String id, byte[] buffer, int offset, int length) throws IOException;
}
