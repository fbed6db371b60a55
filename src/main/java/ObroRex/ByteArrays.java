package ObroRex;

/** Byte helpers under another name; see ByteUtils. */
public class ByteArrays extends ByteUtils {
}
