/*
 * A node in a tree that describes segments, loops and fields, holding each node's tag, value,
 * occurrence bounds and a numeric kind. addChild builds the tree and sets each child's parent, and
 * typed getters cast children to their concrete node classes. reset returns a node to its
 * constructed state under a new kind, so the node can be reused. The two report methods turn
 * missing items and occurrence-count violations into errors on an ErrorCollector, choosing codes
 * by kind.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

class SegmentNode extends AbstractSegment 
{
  private List<SegmentNode> children;
  private String tag;
  private String value;
  private int minOccurs;
  private int maxOccurs;
  /**
   * Kind code: isLoopAt treats 2 as a loop and isSegmentAt treats 3 as a segment, and the
   * constructor starts at 1.
   */
  private int type; 
  private SegmentNode parent;
  private boolean visited;

  private int index; 

  public SegmentNode() 
  {
    children = new ArrayList<SegmentNode>();
    tag = "";
    value = "";
    type = 1;
    parent = null;
    minOccurs = 1;
    maxOccurs = 1;
    visited = false;
    index = -1;
  }

  /**
   * Every field goes back to its constructor default except type, which takes the given kind.
   */
  public void reset(int type) 
  {
    children.clear();
    tag = "";
    value = "";
    parent = null;
    minOccurs = 1;
    maxOccurs = 1;
    visited = false;
    index = -1;

    this.type = type;
  }

  public int getType() 
  {
    return type;
  }

  public String getName() 
  {
    // The name is always empty here, so messages and toString show an empty name.
    return "";
  }

  public String getTag() 
  {
    return tag;
  }

  public void setTag(String tag) 
  {
    this.tag = tag;
  }

  public int getMinOccurs() 
  {
    return minOccurs;
  }

  public int getMaxOccurs() 
  {
    return maxOccurs;
  }

  public boolean isOptional() 
  {
    // The default minOccurs of 1 makes a node required, and 0 or less makes it optional.
    return getMinOccurs() <= 0;
  }

  public boolean isVisited() 
  {
    return visited; 
  }

  public int getIndex() 
  {
    return index;
  }

  public String getValue() 
  {
    return value;
  }

  public SegmentNode getParent() 
  {
    return parent;
  }

  protected void setParent(SegmentNode parent) 
  {
    this.parent = parent;
  }

  public int getChildCount() 
  {
    return children.size();
  }

  /** Adds a child at the end and makes this node its parent, as the schema is read. */
  public void addChild(SegmentNode child)
  {
    child.setParent(this);
    children.add(child);
  }

  public SegmentNode getChild(int idx) 
  {
    return children.get(idx);
  }

  public LoopNode getLoop(int idx) 
  {
    // These casts do no kind check, so asking for the wrong kind throws ClassCastException.
    return (LoopNode)getChild(idx);
  }

  public GroupNode getSegment(int idx) 
  {
    return (GroupNode)getChild(idx);
  }

  public FieldNode getField(int idx)
  {
    return (FieldNode)getChild(idx);
  }

  public boolean isLoopAt(int idx)
  {
    // An out-of-range index throws from ArrayList.get, so the null check only catches a null
    // stored in the list.
    SegmentNode child = getChild(idx);
    return child != null && child.getType() == 2;
  }

  public boolean isSegmentAt(int idx)
  {
    SegmentNode child = getChild(idx);
    return child != null && child.getType() == 3;
  }

  public void reportMissing(ErrorCollector errorCollector,
      int transactionCount, String namespace, int lineNo, int columnNo) {
    if (errorCollector == null) {
      return;
    }

    // The tag goes before "with tag" and the name after it; a segment or loop, which has a name
    // and no tag, leaves an empty slot before "with tag".
    String message = "The " + ((getType() == 2)?"loop":"segment") + 
      " " + getTag() + " with tag " + getName() + 
      " is required, but was not found.";
    if (!TextUtil.isEmpty(namespace)) {
      message += "(Error processing segment: " + namespace + ")";
    }

    // Kind 1 reports error 30 with code "3", and every other kind reports 31 with "I7".
    if (getType() == 1) {
      errorCollector.addError(
          30, message, 
          transactionCount,
          namespace, 
          "000", "3", "",
          0, lineNo, columnNo);
    }
    else {
      errorCollector.addError(
          31, message, 
          transactionCount,
          namespace, 
          "000", "I7", "",
          0, lineNo, columnNo);
    }
  }

  public void reportOccurrenceError(ErrorCollector errorCollector, int occurs, 
      int transactionCount, String namespace, int lineNo, int columnNo) {
    if (errorCollector == null) {
      return;
    }

    String name = ((getType() == 2)?"Loop":"Segment") + " " + getTag();

    // Overflow is reported only when occurs is exactly one past the maximum. With a maximum of 3,
    // a count of 4 reports and 5 does not, so a count checked as it grows reports once. A maximum
    // of 0 or less skips the check, and a shortfall is tested only when no overflow was reported.
    if (getMaxOccurs() > 0 && occurs == (getMaxOccurs() + 1)) 
    {
      errorCollector.addError(
          32, 
          name +
            " has more occurences that allowed by schema (" + 
            getMaxOccurs() + ")", 
          transactionCount,
          namespace, 
          "000", (getType() == 2)?"4":"5", "", 0,
          lineNo, columnNo);
    } else if (occurs < getMinOccurs()) 
    {
      errorCollector.addError(
          33, 
          name +
            " has fewer occurences that allowed by schema (" + 
            getMinOccurs() + ")", 
          transactionCount,
          namespace, 
          "000", (getType() == 2)?"I7":"I8", "", 0,
          lineNo, columnNo);
    }
  }

  @Override
  public String toString() 
  {
    // A default node renders as "[1,1]" because the name is empty.
    return getName() + "[" + getMinOccurs() + "," + getMaxOccurs() + "]";
  }
}
