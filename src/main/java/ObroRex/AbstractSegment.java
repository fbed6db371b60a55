package ObroRex;

/**
 * Base of the nodes of an EDI schema tree.
 */
abstract class AbstractSegment {
}
