package ObroRex;

import java.util.Collection;
import java.util.List;

/**
 * A select list with computed items expanded: the items, and the columns added for them.
 */
public class ExpandedSelect {
  private final List<Element> items;
  private final Collection<Element> added;

  /**
   * Keeps the given collections themselves, so later changes to them show through the getters.
   */
  ExpandedSelect(List<Element> items, Collection<Element> added) {
    this.items = items;
    this.added = added;
  }

  public Iterable<Element> getSelectItems() {
    return items;
  }

  public Collection<Element> getAddedItems() {
    return added;
  }
}
