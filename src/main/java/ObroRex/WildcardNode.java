package ObroRex;

/**
 * {@code *} in a select list or a call such as COUNT(*).
 */
public interface WildcardNode {
}
