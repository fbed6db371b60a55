package ObroRex;

/**
 * A loop of an EDI schema (type 2), named by the segment that starts it.
 */
class LoopNode extends SegmentLeaf implements SegmentGroup {
  public LoopNode() {
    super("");
    // Type 2 marks the node as a loop.
    reset(2);
  }

  @Override
  public SegmentLeaf getElement(int index) {
    return (SegmentLeaf) getChild(index);
  }

  @Override
  public String getName() {
    // A loop without children has the empty name.
    return getChildCount() == 0 ? "" : getChild(0).getName();
  }
}
