package ObroRex;

/**
 * The session a statement or a configuration belongs to.
 */
public class Session {
}
