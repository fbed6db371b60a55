package ObroRex;

import java.io.IOException;
import java.net.SocketOption;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Sends a channel's bytes and sets its socket's options: active while a transmit runs, pending when
 * the last one would have blocked.
 */
public class ChannelHelper {
  private final Channel channel;
  private final SocketChannel socket;
  private boolean active;
  private boolean pending;

  public ChannelHelper(Channel channel, Object key, Object payload) {
    this.channel = channel;
    // key must be a SelectionKey on a SocketChannel.
    this.socket = (SocketChannel) ((SelectionKey) key).channel();
  }

  /** Sets the socket option of that name (SO_SNDBUF, TCP_NODELAY, ...); a boolean one is on for any value but 0. */
  public void setOption(String name, int value) {
    try {
      for (SocketOption option : socket.supportedOptions()) {
        // Names match regardless of case, so "so_sndbuf" finds SO_SNDBUF. An unknown name sets
        // nothing.
        if (option.name().equalsIgnoreCase(name)) {
          // Boolean options get value != 0; all others get the int boxed as an Integer.
          socket.setOption(option, option.type() == Boolean.class ? (Object) (value != 0) : (Object) value);
        }
      }
    } catch (IOException e) {
      throw new PacketException(e);
    }
  }

  public boolean isActive() {
    return active;
  }

  public boolean hasPending() {
    return pending;
  }

  public void transmit(byte[] data) {
    active = true;
    // Cleared on every transmit, so it reflects only the last one.
    pending = false;
    try {
      channel.writeRaw(data);
    } catch (PacketException e) {
      // Only the would-block code 0x87 marks the data as pending; other failures leave it false.
      pending = e.getCode() == 0x87;
      throw e;
    } finally {
      // Cleared on failure as well as success.
      active = false;
    }
  }
}
