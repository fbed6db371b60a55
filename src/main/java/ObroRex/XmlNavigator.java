package ObroRex;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document (DOM) with a cursor moved by paths: "/" then steps, each an element name (local
 * or qualified), "name[k]" (the k-th child of that name, from 1) or "[i]" (the i-th child
 * element). With ResolveXPathOnSet=false a path is resolved when the cursor is first read.
 */
public class XmlNavigator {
  /**
   * True by default, so a bad path fails in setPath rather than on the first read.
   */
  private boolean resolveOnSet = true;
  private Document document;
  private String path = "/";
  private Element current;

  /** "ResolveXPathOnSet=true|false". */
  public void setOption(String option) {
    int eq = option.indexOf('=');
    // Other options and options without '=' are ignored; any value other than "true" (in any case)
    // turns resolving on set off.
    if (eq > 0 && option.substring(0, eq).trim().equalsIgnoreCase("ResolveXPathOnSet")) {
      resolveOnSet = Boolean.parseBoolean(option.substring(eq + 1).trim());
    }
  }

  public void loadXml(String xml) throws DataException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Needed for getLocalName and getPrefix to give values; without it they are null.
      f.setNamespaceAware(true);
      document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      throw new DataException("The XML text is not valid: " + e.getMessage(), e);
    }
    // A new document puts the cursor back at the root.
    path = "/";
    current = null;
  }

  public void setPath(String path) throws DataException {
    this.path = path;
    // Cleared so that the next read resolves the new path.
    current = null;
    if (resolveOnSet) {
      // On failure the new path stays set and the cursor stays unresolved.
      element();
    }
  }

  public String getPath() {
    return path;
  }

  /** The path the cursor stands on, which relative steps are added to. */
  public String getBasePath() {
    return path;
  }

  public boolean exists(String path) {
    // Checks a path without moving the cursor.
    return resolve(path) != null;
  }

  private Element element() throws DataException {
    if (current == null) {
      // "/" alone resolves to the document, which is not an element, so it counts as missing; the
      // cursor needs at least "/root".
      current = resolve(path);
      if (current == null) {
        throw new DataException("The XML path '" + path + "' does not exist.");
      }
    }
    return current;
  }

  private Element resolve(String path) {
    Node node = document;
    // Empty steps from leading, doubled or trailing slashes are skipped; once a step finds
    // nothing, the remaining steps are skipped and the result is null.
    for (String step : path.split("/")) {
      if (step.isEmpty() || node == null) {
        continue;
      }
      int b = step.indexOf('[');
      String name = b < 0 ? step : step.substring(0, b);
      // k counts from 1: "item[2]" is the second child named item, "[3]" the third child element
      // of any name, and a step without brackets takes the first. An index that is not a number
      // throws NumberFormatException.
      int k = b < 0 ? 1 : Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
      Node found = null;
      for (Element child : children(node)) {
        // A step matches the qualified or the local name, so "a:item" and "item" both find
        // <a:item>.
        if ((name.isEmpty() || name.equals(child.getNodeName()) || name.equals(child.getLocalName())) && --k == 0) {
          found = child;
          break;
        }
      }
      node = found;
    }
    return node instanceof Element ? (Element) node : null;
  }

  private static List<Element> children(Node node) {
    List<Element> r = new ArrayList<Element>();
    // Only element children count, so text, comments and processing instructions never shift an
    // index.
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        r.add((Element) c);
      }
    }
    return r;
  }

  /** The qualified name of the element at the cursor. */
  public String elementName() throws DataException {
    return element().getNodeName();
  }

  public String getCurrentName() throws DataException {
    return elementName();
  }

  public String elementPrefix() throws DataException {
    return prefix(element());
  }

  private static String prefix(Node n) {
    // An empty string rather than null when there is no prefix.
    return n.getPrefix() == null ? "" : n.getPrefix();
  }

  /** The element's own text (not its children's), trimmed. */
  public String elementText() throws DataException {
    StringBuilder sb = new StringBuilder();
    for (Node c = element().getFirstChild(); c != null; c = c.getNextSibling()) {
      // Text and CDATA directly under the element are joined; text inside child elements is left
      // out.
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(c.getNodeValue());
      }
    }
    return sb.toString().trim();
  }

  public int childCount() throws DataException {
    return children(element()).size();
  }

  /** The qualified name of the i-th child element (from 0). */
  public String childName(int i) throws DataException {
    // Counts from 0, unlike path steps; an index out of range throws IndexOutOfBoundsException.
    return children(element()).get(i).getNodeName();
  }

  public String childPrefix(int i) throws DataException {
    return prefix(children(element()).get(i));
  }

  public int attributeCount() throws DataException {
    // Namespace declarations (xmlns) are counted among the attributes.
    return element().getAttributes().getLength();
  }

  private Attr attribute(int i) throws DataException {
    NamedNodeMap a = element().getAttributes();
    return (Attr) a.item(i);
  }

  /** The local name of the i-th attribute. */
  public String attributeName(int i) throws DataException {
    Attr a = attribute(i);
    // Falls back to the qualified name when the DOM gives no local name.
    return a.getLocalName() == null ? a.getName() : a.getLocalName();
  }

  public String attributePrefix(int i) throws DataException {
    return prefix(attribute(i));
  }

  public String attributeValue(int i) throws DataException {
    return attribute(i).getValue();
  }
}
