package ObroRex;

/** The DER writer under another name; see ByteWriter. */
public class XmlWriter extends ByteWriter {
}
