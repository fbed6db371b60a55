package ObroRex;

/**
 * The items of a statement's scope, in order.
 */
public interface ColumnCollection extends Iterable<Element> {
}
