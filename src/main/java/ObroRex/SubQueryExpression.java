package ObroRex;

/**
 * An argument that is a subquery; it is of the outer scope when it reads no value of the row.
 */
public interface SubQueryExpression extends ExpressionArgs {
}
