package ObroRex;

/**
 * The prefix an expression node is qualified by.
 */
public interface PrefixExpr extends ExprNode {
}
