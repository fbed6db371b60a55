package ObroRex;

/**
 * The kind of a cached object.
 */
public enum ObjectType {
}
