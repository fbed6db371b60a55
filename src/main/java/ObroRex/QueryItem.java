package ObroRex;

/**
 * An item of a query: a condition, a value or a sort item.
 */
public interface QueryItem {
}
