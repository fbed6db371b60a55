package ObroRex;

/**
 * A node that holds a value.
 */
public interface NodeValue {
}
