package ObroRex;

/** A byte queue under another name; see ByteArrayBuffer. */
public class ByteQueue extends ByteArrayBuffer {
}
