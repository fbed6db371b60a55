package ObroRex;

import java.util.Hashtable;
import java.util.Vector;

public class QuicStream extends StreamBase {

  private long id;
  private int type;
  private boolean closed;
  private int lastWriteSize;
  private boolean readable;
  private boolean blocked;

  // holds all data to be sent
  private ByteQueue sendBuffer;

  // holds lost frames to be sent again
  private Vector outgoingFrames;

  // holds sent frames until acknowledged or lost
  private Hashtable sentFrames;

  // number of written bytes not yet acknowledged
  private int bufferedBytes;

  // offset the next new frame will use
  private long nextOffset;

  // set if STOP_SENDING received or the stream is closed, no more sending allowed
  private boolean stopSending;

  private boolean finSent;

  // holds received frames
  private ReceiveBuffer receiveBuffer;

  // set if RESET_STREAM received or the stream is closed
  private boolean finPending;

  // set once a received frame had FIN set
  private boolean finReceived;

  // holds data offset of fin, needed for reset stream
  private long finalOffset;

  // stream flow controller
  private StreamFlowController flowController;

  private QuicConnection connection;

  public QuicStream() {
    sendBuffer = new ByteQueue();
    receiveBuffer = new ReceiveBuffer();
    id = 0;
    type = 0;
    closed = false;
    lastWriteSize = 0;
    readable = false;
    blocked = false;
    outgoingFrames = new Vector();
    sentFrames = new Hashtable();
    bufferedBytes = 0;
    nextOffset = 0;
    stopSending = false;
    finSent = false;
    finPending = false;
    finReceived = false;
    finalOffset = 0;
    connection = null;
  }

  public QuicStream(QuicConnection c, long streamId) {
    sendBuffer = new ByteQueue();
    receiveBuffer = new ReceiveBuffer();
    id = 0;
    type = 0;
    closed = false;
    lastWriteSize = 0;
    readable = false;
    blocked = false;
    outgoingFrames = new Vector();
    sentFrames = new Hashtable();
    bufferedBytes = 0;
    nextOffset = 0;
    stopSending = false;
    finSent = false;
    finPending = false;
    finReceived = false;
    finalOffset = 0;
    flowController = null;

    // The low two bits of the stream id give the type: 0 and 1 are bidirectional, 2 and 3
    // unidirectional; type 2 is written only by clients and 3 only by servers.
    type = (int)(streamId & 3);

    id = streamId;
    connection = c;

    TransportParameters config =
        connection.getContext()
            .getLocalParameters();

    // The default window is the unidirectional one, replaced below for bidirectional streams.
    long recvWindow = config.maxStreamDataUni;

    if (type == 0 || type == 1) {
      // this side must limit amount of incoming data

      if ((type == 0 && c.isClient()) || (type == 1 && !c.isClient())) {
        // bidi local
        recvWindow = config.maxStreamDataBidiLocal;
      } else {
        // bidi remote
        recvWindow = config.maxStreamDataBidiRemote;
      }
    }

    flowController = new StreamFlowController(connection, id,
        connection.getSendWindowLimit(), connection.getReceiveWindowLimit(), recvWindow);

  }

  /**
   * Write data to this stream. Checks if the stream state allows writing. If
   * there is not enough room for all the data then only the portion that fits
   * is taken and the write fails as blocking. Set readable flag and save
   * pending data.
   * 
   * @param data data to save
   * @param offset starting offset
   * @param dataLength length of the data
   * @param isFin true if final data for stream
   * @return number of bytes written
   */
  public int write(byte[] data, int offset, int dataLength, boolean isFin) {

    validateWriteState();

    // set lastWriteSize if all or just a portion of the data will be appended
    // might just be a sub-section of the passed buffer.
    lastWriteSize = (int)Math.min(dataLength, writeCapacity());
    if (lastWriteSize > 0) {
      sendBuffer.append(data, offset, lastWriteSize);
    }
    // bufferedBytes grows even when the write then throws, because the stored prefix stays queued.
    bufferedBytes += lastWriteSize;
    if (lastWriteSize < dataLength) {
      // The blocked flag is set only in send mode 0; when set, the next acknowledgement reports
      // the stream as unblocked to the connection.
      blocked = (connection.getSendMode() == 0);
      throw new PacketException(135,
          "Operation would block.");
    }

    readable = true;
    // The final flag is recorded only after a complete write; a partial write throws before
    // reaching this line.
    finSent = isFin;

    return lastWriteSize;
  }

  /**
   * Take the next data frame and append to this streams receiveBuffer. Logs
   * duplicated and out of order frames. Set finReceived flag if frame has fin
   * set.
   * 
   * @param frame data frame to add
   * @return current receive buffer
   */
  public byte[] readFrame(QuicFrame frame) {

    readable = true;

    // The fin flag stays set once a frame carried it, so a later frame without fin keeps it.
    finReceived = finReceived || frame.isFin();

    long frameOffset = frame.hasOffset() ? frame.offset : 0L;

    switch (receiveBuffer.add(frameOffset,
        frame.data)) {
    case -1:
      connection
          .log("Duplicated Stream Frame received: "
              + "stream id: " + frame.streamId + ", " +
              "offset: " + frameOffset + ", expected offset: " +
              receiveBuffer.getExpectedOffset());
      break;
    case 1:
      connection
          .log("Out of order Stream Frame received: "
              + "stream id: " + frame.streamId + ", " +
              "offset: " + frameOffset + ", expected offset: " +
              receiveBuffer.getExpectedOffset());
      break;
    default:
      break;
    }

    return receiveBuffer.getData();
  }

  /**
   * Received a STOP_SENDING frame. Clear send buffer and set stopSending flag
   * which prevents sending more data.
   * 
   * @param frame data frame to add
   */
  public void onStopSending(StopSendingFrame frame) {
    // Dropping both the unsent and in-flight frames and zeroing bufferedBytes means acks for
    // frames already sent will push bufferedBytes below zero.
    sendBuffer = new ByteQueue();

    outgoingFrames.clear();
    sentFrames.clear();
    bufferedBytes = 0;

    stopSending = true;
  }

  /**
   * Received a RESET_STREAM frame. Clear receive buffer and set finPending.
   * 
   * @param frame request to reset stream from other side
   */
  public void onResetStream(ResetStreamFrame frame) {
    receiveBuffer.clear();
    finPending = true;
  }

  /**
   * Close the stream and keep the final offset, which is needed for the
   * control frames that reset the stream.
   * 
   * @param finalOffset final offset of the stream
   */
  public void setFinalOffset(long finalOffset) {
    finPending = true;
    stopSending = true;
    closed = true;
    this.finalOffset = finalOffset;
  }

  /**
   * Return the next data frame from the stream up to the passed size.
   * 
   * @param maxBytes maximum number of bytes for frame.
   * @return QuicFrame or null.
   */
  public QuicFrame nextFrame(int maxBytes) {

    if (isClosed() || !hasData()) {
      return null;
    }

    QuicFrame frame = null;

    // The frame size is capped by the stream flow-control window before choosing a frame.
    if (maxBytes > flowController.available()) {
      maxBytes = (int)flowController.available();
    }

    if (outgoingFrames.size() > 0) {
      // Lost frames are retransmitted first, taking the first one that fits; a lost frame bigger
      // than maxBytes waits, and new data is sent instead.
      for (int i = 0; i < outgoingFrames.size(); ++i) {
        // find the next frame that will fit in the max size of the packet
        frame = (QuicFrame)outgoingFrames.get(i);
        if (maxBytes >= frame.data.length) {
          outgoingFrames.removeElementAt(i);
          break;
        }
        frame = null;
      }
    }

    if (frame == null) {
      if (sendBuffer.size() > 0) {
        byte[] sendBytes = sendBuffer.take(maxBytes);
        frame = new QuicFrame(id, nextOffset,
            sendBytes.length, sendBytes, false);
        // New data gets consecutive offsets; retransmitted frames keep their original ones.
        nextOffset += sendBytes.length;
      }
    }

    if (frame != null) {
      // reserve flow control bytes when frame sent out, unreserve when frame is
      // lost
      flowController.reserve(frame.data.length);

      // In-flight frames are keyed by offset, so an ack or loss must carry the same offset to be
      // found.
      CollectionUtil.put(sentFrames, new Long(frame.offset), frame);
    }

    if (finSent) {
      // Fin is set only on a frame that ends at the stream's final size with the send buffer
      // empty; an earlier lost frame sent again does not carry it.
      if (frame != null && sendBuffer.size() == 0 && frame.offset + frame.data.length == nextOffset) {
        frame.setFin(true);
      }
    }

    return frame;
  }

  /**
   * Returns true if the stream has data to send.
   * 
   * @return true if it has buffered data or lost frames.
   */
  public boolean hasData() {
    return (sendBuffer.size() > 0) || (outgoingFrames.size() > 0);
  }

  /**
   * Calculate the number of bytes in all pending frames plus the current send
   * buffer.
   * 
   * @return number of pending bytes.
   */
  public int pendingBytes() {
    int pendingBytes = sendBuffer.size();

    if (outgoingFrames.size() > 0) {
      for (int i = 0; i < outgoingFrames.size(); ++i) {
        QuicFrame f = (QuicFrame)outgoingFrames.get(i);
        pendingBytes += f.data.length;
      }
    }

    return pendingBytes;
  }

  /**
   * Build any control frames necessary for this stream. This can be a fin or
   * reset stream frame and a stop sending frame.
   * 
   * @return vector of frames
   */
  public Vector buildControlFrames() {
    Vector controlFrames = new Vector();

    if (shouldSendFin()) {
      // stream ID, byte offset, length of data (0), fin flag true
      if (finalOffset == 0) {
        controlFrames.add(new QuicFrame(id,
            nextOffset, 0, ArrayConstants.EMPTY_BYTES, true));
      } else {
        controlFrames.add(new ResetStreamFrame(id, finalOffset,
            nextOffset));
      }
    }

    if (shouldSendReset()) {
      controlFrames.add(new StopSendingFrame(id, finalOffset));
    }

    return controlFrames;
  }

  /**
   * Called when a frame is acknowledged to be received by the remote side.
   * Unblocks the stream if a write was blocked.
   * 
   * @param acked frame that has been acknowledged
   */
  public void onFrameAcked(QuicFrame acked) {
    sentFrames.remove(new Long(acked.offset));
    // bufferedBytes shrinks only on ack, so lost frames still count against the 1 MB cap until
    // acknowledged.
    bufferedBytes -= acked.data.length;
    if (blocked) {
      // unblock send
      blocked = false;
      connection.onStreamUnblocked(id);
    }
  }

  /**
   * Called when a frame is believed lost. The frame is queued to be sent again
   * and its flow control bytes are released.
   * 
   * @param lost frame that are considered lost
   */
  public void onFrameLost(QuicFrame lost) {
    sentFrames.remove(new Long(lost.offset));
    outgoingFrames.add(lost);
    // A negative reservation hands the lost bytes back to the flow controller.
    flowController.reserve(-1 * lost.data.length);
  }

  /**
   * Get the stream flow controller.
   * 
   * @return stream flow controller
   */
  public StreamFlowController getFlowController() {
    return flowController;
  }

  private boolean shouldSendFin() {
    // This checks only whether the fin flag was set by a write, not whether a fin frame has gone
    // out.
    if (finSent) {
      return false;
    }
    if (type == 0 || type == 1) {
      return true;
    } else if (type == 2) {
      return connection.isClient();
    } else if (type == 3) {
      return !connection.isClient();
    }
    return false;
  }

  private boolean shouldSendReset() {
    if (type == 0 || type == 1) {
      return true;
    } else if (type == 2) {
      return !connection.isClient();
    } else if (type == 3) {
      return connection.isClient();
    }
    return false;
  }

  /**
   * Check if the current state allows writing to this stream. Throw an
   * exception if it does not.
   */
  private void validateWriteState() {

    if (closed) {
      throw new PacketException(1003,
          "Cannot write to a closed stream");
    }

    if (stopSending) {
      throw new PacketException(1003,
          "Cannot write to a stop sending stream");
    }

    switch (type) {
    case 2:
      if (!connection.isClient()) {
        throw new PacketException(1003,
            "Server cannot write to a Client-Initiated Unidirectional Stream");
      }
      break;
    case 3:
      if (connection.isClient()) {
        throw new PacketException(1003,
            "Client cannot write to a Server-Initiated Unidirectional Stream");
      }
      break;
    }
  }

  /**
   * Return the maximum number of bytes that can be written to the channel. The
   * write capacity is the minimum of the stream and connection flow controls,
   * less the pending unsent bytes.
   * 
   * @return max number of writable bytes at this time.
   */
  public long writeCapacity() {

    long fc = flowController.available();

    int pending = pendingBytes();

    // 1M limit on buffered data.
    int capacity = 1048576 - bufferedBytes;

    // Example: stream window 5000, connection window 3000, pending 1000 and buffered 200 gives
    // min(3000-1000, 1048376) = 2000; the result is never negative.
    return Math.max(Math.min(Math.min(fc, connection.getConnectionSendWindow())
        - pending, capacity), 0);
  }

  public long getStreamId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public int getLastWriteSize() {
    return lastWriteSize;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Returns true if new data can be written without exceeding stream limits. No
   * check of the actual write size is performed.
   * 
   * @return true if data can be written to current stream
   */
  public boolean canWrite() {

    // Nothing can be written before the connection is established, whatever the capacity.
    if (!connection.isEstablished()) {
      return false;
    }

    return (writeCapacity() > 0);
  }

  public boolean isReadable() {
    return readable;
  }

  public boolean hasBufferedData() {
    return bufferedBytes > 0;
  }

  public boolean isFinReceived() {
    return finReceived;
  }
}
