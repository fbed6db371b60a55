package ObroRex;

/**
 * Common base of the protocol value classes; it adds nothing to Object.
 */
public class BaseObject {
}
