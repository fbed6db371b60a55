package ObroRex;

/**
 * A connection as the listing's error handling reads it.
 */
public interface ConnectionBase extends ConnectionInfo {
}
