package ObroRex;

/**
 * An element of an EDI segment definition; its tag is the code the element must hold, or empty.
 */
class FieldNode extends SegmentNode {
}
