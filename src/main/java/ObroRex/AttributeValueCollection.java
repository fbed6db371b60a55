package ObroRex;

import java.util.Vector;

/**
 * A DER SET OF or SEQUENCE OF: its items (under either name) and its tag (under either name);
 * subclasses encode them.
 */
public abstract class AttributeValueCollection {
  protected Vector items = new Vector();
  /**
   * Both names refer to one Vector, so adding through either shows in both.
   */
  protected Vector elements = items;
  protected int tagValue;
  protected int typeCode;

  public abstract void encode(EncodingBuffer buffer) throws PacketException;

  /** A new empty item, for decoding. */
  protected EncodableObject createItem() {
    return newElement();
  }

  protected AttributeValue newElement() {
    return new AttributeValue();
  }
}
