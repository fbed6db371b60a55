package ObroRex;

/**
 * Conditions on a join key that apply together.
 */
interface JoinGroup extends Iterable<ChildRef> {
}
