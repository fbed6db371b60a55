package ObroRex;

/**
 * A group of an EDI schema (type 3), in which one child matches.
 */
class GroupNode extends SegmentNode {
  public GroupNode() {
    // Every new GroupNode starts out as type 3, the group type.
    reset(3);
  }
}
