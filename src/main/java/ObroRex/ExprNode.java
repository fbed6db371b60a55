package ObroRex;

/**
 * A node of an expression a NodeResolver resolves (beside the SQL engine's FilterNode).
 */
public interface ExprNode {
}
