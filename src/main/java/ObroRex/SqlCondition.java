package ObroRex;

/**
 * A node of a statement's criteria.
 */
public interface SqlCondition {
}
