package ObroRex;

/**
 * XmlNavigator under the names a profile reader uses: setInput parses the text (always into a
 * DOM), setXPath moves the cursor and {@link #current} tells the children of the element there.
 */
public class XmlReader extends XmlNavigator {
  /** The element at the cursor. */
  public final Cursor current = new Cursor();

  /** The owner and the listener are the objects that read through it; the DOM reports to neither. */
  public XmlReader(Object owner, Object listener) {
  }

  /** The element at the cursor, as a node with children. */
  public class Cursor {
    public int getChildCount() throws DataException {
      return childCount();
    }
  }

  public void setBuildDom(boolean buildDom) {
  }

  public void setInput(String xml) throws DataException {
    loadXml(xml);
  }

  public void setXPath(String path) throws DataException {
    setPath(path);
  }

  public String getTagName() throws DataException {
    return elementName();
  }

  public String getText() throws DataException {
    return elementText();
  }
}
