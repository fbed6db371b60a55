package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed EDI segment: its text split into elements by the separator; element 0 is the segment id.
 */
class Item {
  private final String text;
  private final List<Integer> starts = new ArrayList<Integer>();

  public Item(String text, char separator) {
    this.text = text;
    starts.add(0);
    // starts holds the index after each separator. "NM1*IL*1" with '*' gives starts 0, 4, 7 and
    // elements NM1, IL, 1.
    for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, i + 1)) {
      starts.add(i + 1);
    }
  }

  public String getName() {
    return getElement(0);
  }

  public String getText() {
    return text;
  }

  public int getStart(int index) {
    return starts.get(index);
  }

  public int getEnd(int index) {
    // An element ends just before the next start, on the separator. The last one runs to the end
    // of the text, so a trailing separator adds an empty element.
    return index + 1 < starts.size() ? starts.get(index + 1) - 1 : text.length();
  }

  public String getElement(int index) {
    // An index past the last element reads as "" instead of throwing.
    return index < starts.size() ? text.substring(getStart(index), getEnd(index)) : "";
  }

  /** Adds one to the cost for another segment id and for each element that lacks its pattern's code. */
  public void match(SegmentLeaf pattern, Counter cost) {
    if (!getName().equals(pattern.getName())) {
      cost.increment();
    }
    for (int i = 0; i < pattern.getChildCount(); i++) {
      String code = pattern.getChild(i).getTag();
      // Pattern child i pairs with element i + 1, since element 0 is the id. An empty code matches
      // any value.
      if (!code.isEmpty() && !code.equals(getElement(i + 1))) {
        cost.increment();
      }
    }
  }
}
