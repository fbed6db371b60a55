package ObroRex;

/**
 * The context a callback runs in.
 */
public interface CallbackContext {
}
