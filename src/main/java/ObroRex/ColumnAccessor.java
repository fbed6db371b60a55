/*
 * Adapts a RuntimeColumn to ColumnSpec. Values are read from the cursor at the wrapped column's
 * own index, and the column is always reported nullable with a null default. getColumnInfo builds
 * a new RuntimeColumn under the index given to the constructor.
 */
package ObroRex;

class ColumnAccessor implements ColumnSpec {
    private RuntimeColumn column;
    private int index;

    public ColumnAccessor(RuntimeColumn column, int index) {
        this.column = column;
        this.index = index;
    }

    @Override
    public boolean isNullable() {
        return true;
    }

    @Override
    public Object getValue(ResultCursor cursor, int index) throws Exception {
        return cursor.getValueAt(this.column.getIndex(), index);
    }

    @Override
    public String getDefault(ResultCursor cursor) throws Exception {
        return null;
    }

    @Override
    public RuntimeColumn getColumnInfo() {
        return new RuntimeColumn(this.index, this.column);
    }
}
