package ObroRex;

/**
 * A loop of an EDI schema; element 0 is the segment that starts it.
 */
interface SegmentGroup {
  /**
   * Index 0 is the segment that opens the loop.
   */
  SegmentLeaf getElement(int index);
}
