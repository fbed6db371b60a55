package ObroRex;

/**
 * A segment of an EDI schema (type 1), named by its segment id; its children are the element
 * definitions an item is matched against.
 */
class SegmentLeaf extends SegmentNode {
  private final String name;

  public SegmentLeaf(String name) {
    // The segment id, returned as this node's name.
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }
}
