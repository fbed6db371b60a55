package ObroRex;

/**
 * A node that can hold other nodes.
 */
public interface ParentNode {
}
