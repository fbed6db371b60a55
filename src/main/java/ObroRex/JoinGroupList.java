package ObroRex;

/**
 * The groups of conditions on one join key; a group holds conditions that apply together.
 */
interface JoinGroupList extends Iterable<ChildList> {
}
