/*
 * Turns a one-column result of at most one row into a single scalar value, which stays EMPTY
 * unless the cursor is on its last row. compute also stores a range for column 0, and later
 * getRange calls return it in place of the superclass range. initialize clears the evaluated mark
 * so the value is worked out again.
 */
package ObroRex;

public class ArrayElementFunction extends ArrayFunctionSupport {
    /**
     * Null until compute runs; while it is null, getRange falls back to the superclass.
     */
    private ValueRef cachedRange;

    ArrayElementFunction(TableSource tableSource, String name, ExpressionArgs arguments, boolean strict, ArgumentSpec argumentSpec, EvalContext context) {
        super(tableSource, name, arguments, strict, true, argumentSpec, context);
    }

    @Override
    protected ArrayFunctionBase create(TableSource tableSource, String name, ExpressionArgs args, boolean strict, ArgumentSpec argumentSpec, EvalContext context) {
        return new ArrayElementFunction(tableSource, name, args, strict, argumentSpec, context);
    }

    @Override
    protected boolean accepts(ResultCursor cursor) throws Exception {
        // Needs exactly one column and zero or one rows, so a two-row or a two-column result is
        // turned down.
        return cursor.getColumnCount() == 1 && cursor.getRowCount() <= 1;
    }

    @Override
    protected Datum compute(ResultCursor cursor) throws Exception {
        RuntimeColumn columnMetadata = cursor.getColumns()[0];
        this.cachedRange = this.createRange(0, columnMetadata);
        int type = columnMetadata.getType();
        return cursor.isLast() ? new ColumnValue(cursor.getValueAt(0, type), type, this.getSettings().getFormat()) : ValueConstants.EMPTY;
    }

    @Override
    public void initialize(EvalContext context) throws Exception {
        this.setEvaluated(false);
    }

    @Override
    public ValueRef getRange(int column, int row) {
        return this.cachedRange != null ? this.cachedRange : super.getRange(column, row);
    }
}
