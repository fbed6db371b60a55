package ObroRex;

/**
 * The window call an aggregate over a window belongs to.
 */
public interface CallContext extends WindowContext {
}
