package ObroRex;

import java.util.ArrayList;

/**
 * A list of items that subclasses read with their own types.
 */
public class ObjectList {
  /**
   * Holds items of any type; a subclass that reads an item as the wrong type fails at its cast.
   */
  protected final ArrayList<Object> items = new ArrayList<Object>();
}
