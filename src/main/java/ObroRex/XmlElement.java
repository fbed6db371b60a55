package ObroRex;

import java.util.Vector;

/**
 * An XML element written as text: its name (prefixed by the namespace when one is given), its
 * text, and its children (elements, or other values written as text), in order. {@code dirty} is
 * set when the element changes.
 */
public class XmlElement implements Cloneable {
  protected final String name;
  protected final String ns;
  protected String text = "";
  protected boolean dirty;
  /**
   * Mixed content: XmlElement children are written as elements, any other value as its toString on
   * a line of its own.
   */
  private Vector<Object> children = new Vector<Object>();

  public XmlElement(String name, String ns) {
    this.name = name;
    this.ns = ns;
  }

  /** The child element of that name, or null. */
  protected XmlElement findChild(String name) {
    for (Object child : children) {
      // Names compare exactly, case included, and the first match wins.
      if (child instanceof XmlElement && ((XmlElement) child).name.equals(name)) {
        return (XmlElement) child;
      }
    }
    return null;
  }

  /** Sets the text of the child element of that name, which is added when missing. */
  public void setChild(String name, String value) throws PacketException {
    XmlElement child = findChild(name);
    if (child == null) {
      // A new child gets an empty namespace, so it is written without a prefix.
      add(child = new XmlElement(name, ""));
    }
    child.text = value;
    // Set even when the value is unchanged.
    dirty = true;
  }

  /** Writes the element: the start tag, the body and the end tag. */
  public void writeTo(StringBuffer buffer) {
    // ns must not be null; an empty string means no prefix.
    String tag = ns.isEmpty() ? name : ns + ":" + name;
    buffer.append("<" + tag + ">");
    if (!children.isEmpty()) {
      // With children, the body starts on a new line; a leaf stays on one line, as in <a>x</a>.
      buffer.append("\r\n");
    }
    writeBody(buffer);
    // Every element ends with CRLF, so siblings sit on separate lines.
    buffer.append("</" + tag + ">\r\n");
  }

  /** Writes the text, then each child. */
  public void writeBody(StringBuffer buffer) {
    buffer.append(text);
    for (Object child : children) {
      if (child instanceof XmlElement) {
        ((XmlElement) child).writeTo(buffer);
      } else {
        buffer.append(child + "\r\n");
      }
    }
  }

  public int size() {
    return children.size();
  }

  public Object elementAt(int index) {
    return children.elementAt(index);
  }

  public void add(Object child) {
    children.add(child);
    dirty = true;
  }

  /** A copy whose child elements are copied too. */
  @Override
  public Object clone() {
    try {
      // Text, name and the dirty flag are copied as they are.
      XmlElement copy = (XmlElement) super.clone();
      // A new vector, so adding to the copy leaves the original's list alone; non-element children
      // are shared.
      copy.children = new Vector<Object>();
      for (Object child : children) {
        copy.children.add(child instanceof XmlElement ? ((XmlElement) child).clone() : child);
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new PacketException(e);
    }
  }
}
