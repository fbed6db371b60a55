/*
 * A constant expression node that returns its stored string for every evaluation context and
 * cursor, and reports a null result type.
 */
package ObroRex;

public final class StringLiteral extends AbstractDialectSupport {

    private final String value;

    public StringLiteral(String value) {
        this.value = value;
    }

    @Override
    public Object getValue(ExpressionState eCTX, ResultCursor rCTX) throws Exception {
        return value;
    }

    @Override
    public ColumnType getResultType(ExpressionState eCTX) throws Exception {
        return null;
    }

    @Override
    public boolean isConstant() throws Exception {
        return true;
    }
}
