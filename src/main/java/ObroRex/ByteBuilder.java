package ObroRex;

/** A byte buffer under another name; see ByteArrayBuffer. */
public class ByteBuilder extends ByteArrayBuffer {
}
