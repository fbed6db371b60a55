/*
 * Holds one column expression and one value expression, both set once in the constructor and never
 * changed.
 */
package ObroRex;

class ExpressionPair {
    private final ColumnExpression left;
    private final ValueExpression right;

    public ExpressionPair(ColumnExpression left, ValueExpression right) {
        this.left = left;
        this.right = right;
    }

    public ColumnExpression getLeft() {
        return this.left;
    }

    public ValueExpression getRight() {
        return this.right;
    }
}
