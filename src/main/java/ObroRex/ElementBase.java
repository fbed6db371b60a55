package ObroRex;

import java.util.Vector;

/**
 * A DER SEQUENCE OF elements under one tag, written by writeExtensions.
 */
public abstract class ElementBase {
  protected int tag;
  /**
   * The members, held raw; Vector keeps them in insertion order.
   */
  protected Vector elements = new Vector();

  public abstract void writeExtensions(XmlWriter output) throws PacketException;

  /** A new empty element, for decoding. */
  protected abstract ElementType createElement();
}
