package ObroRex;

/**
 * The scope of the statement a result comes from.
 */
public interface ParentScope {
}
