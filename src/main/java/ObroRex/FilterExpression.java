package ObroRex;

/**
 * Base of the predicates: comparisons, AND/OR and NOT.
 */
public abstract class FilterExpression extends Condition {
}
