package ObroRex;

/**
 * An RSS element whose values are addressed by paths of child names such as "image/title". Values
 * set before {@code initialized} are defaults and leave the element clean.
 */
public class RssElement extends XmlElement {
  protected boolean initialized;

  public RssElement(String name, String ns) {
    super(name, ns);
  }

  /** Sets the default values; an element has none of its own. */
  public void setDefaults() {
  }

  /** The text at the path, or "" when no element is there. */
  public String getValue(String path) throws PacketException {
    XmlElement element = this;
    // A missing step stops the walk, so any path through an absent element reads "".
    for (String part : path.split("/")) {
      if ((element = element.findChild(part)) == null) {
        return "";
      }
    }
    return element.text;
  }

  /** Sets the text at the path, adding the elements that are missing. */
  public void setValue(String path, String value) throws PacketException {
    XmlElement element = this;
    for (String part : path.split("/")) {
      XmlElement child = element.findChild(part);
      if (child == null) {
        // Missing steps are created as RssElements with no namespace.
        element.add(child = new RssElement(part, ""));
      }
      element = child;
    }
    element.text = value;
    // Before initialized, a set leaves the element clean, and it also clears an earlier dirty
    // flag. After that, every set marks the element dirty.
    dirty = initialized;
  }
}
