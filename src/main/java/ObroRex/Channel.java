package ObroRex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * A connection's channel over a non-blocking java.nio socket; the key is the SelectionKey of its
 * SocketChannel (payload, reader and hash are the subclass's). A write the socket cannot take
 * whole fails with code 0x87 (would block) after the part it took; receiving is the key's interest
 * in reads, and a channel that does not receive is paused.
 */
public abstract class Channel {
  protected final SelectionKey key;
  private int consumed;
  private boolean closing;

  public Channel(Object key, Object payload, ChannelReader reader, String hash) {
    // key must be a SelectionKey whose channel is a SocketChannel. Payload, reader and hash are
    // not kept here.
    this.key = (SelectionKey) key;
  }

  public abstract int getTimeout();

  public abstract void setTimeout(int value);

  public boolean isOpen() {
    // Turns false as soon as disconnect starts, even before the key is cancelled.
    return key.isValid() && !closing;
  }

  public boolean isClosing() {
    return closing;
  }

  public boolean canWrite() {
    return isOpen() && ((SocketChannel) key.channel()).isConnected();
  }

  public boolean isReceiving() {
    return key.isValid() && (key.interestOps() & SelectionKey.OP_READ) != 0;
  }

  public void setReceiving(boolean receiving) {
    if (key.isValid()) {
      // Only the OP_READ bit changes; other interest bits stay. A cancelled key is skipped, since
      // interestOps would throw.
      key.interestOps(receiving ? key.interestOps() | SelectionKey.OP_READ : key.interestOps() & ~SelectionKey.OP_READ);
    }
  }

  public boolean isPaused() {
    return !isReceiving();
  }

  public void write(byte[] data) {
    writeRaw(data);
  }

  public void writeRaw(byte[] data) {
    try {
      // A non-blocking write may take only part of the data. consumed is kept even when the
      // exception below follows.
      consumed = ((SocketChannel) key.channel()).write(ByteBuffer.wrap(data));
    } catch (IOException e) {
      throw new PacketException(e);
    }
    if (consumed < data.length) {
      // Bytes from getConsumed onwards were not sent.
      throw new PacketException(0x87, "Operation would block.");
    }
  }

  /** The bytes the last write took. */
  public int getConsumed() {
    return consumed;
  }

  /** Told that length bytes arrived; the base keeps no count. */
  void onBytesRead(int length) throws PacketException {
  }

  public void reportError(int code, String message) {
    onError(new PacketException(code, message));
  }

  public void onError(PacketException ex) {
    disconnect();
  }

  public void close() {
    disconnect();
  }

  public void disconnect() {
    // Set first, so isOpen is false even if closing the channel throws.
    closing = true;
    key.cancel();
    try {
      key.channel().close();
    } catch (IOException e) {
      throw new PacketException(e);
    }
  }
}
