package ObroRex;

/**
 * The field an expression node reads.
 */
public interface FieldExpr extends ExprNode {
}
