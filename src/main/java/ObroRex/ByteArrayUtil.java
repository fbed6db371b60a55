package ObroRex;

/** Byte helpers under another name; see ByteUtils. */
public class ByteArrayUtil extends ByteUtils {
}
