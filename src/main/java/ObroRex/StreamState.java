/*
 * Holds a stream id, starting at 0, with a vector of pending frames and checked buffers for send
 * and receive offsets, all public.
 */
package ObroRex;

import java.util.Vector;

class StreamState extends StreamBase {

  public int streamId;
  public Vector pendingFrames;
  public CheckedBuffer sendOffsets;
  public CheckedBuffer receiveOffsets;

  public StreamState() {
    super();
    streamId = 0;
    pendingFrames = new Vector();
    sendOffsets = new CheckedBuffer();
    receiveOffsets = new CheckedBuffer();
  }
}
