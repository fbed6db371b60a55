/*
 * Presents a ResultSource as a ResultCursor by passing every call straight to the wrapped source,
 * so cursor consumers read it without a copy. Closing this reader closes the source.
 */
package ObroRex;

final class DelegatingRowReader implements ResultCursor {
    private ResultSource delegate;

    public DelegatingRowReader(ResultSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isFirst() throws Exception {
        return this.delegate.isFirst();
    }

    @Override
    public boolean isLast() throws Exception {
        return this.delegate.isLast();
    }

    @Override
    public boolean isNull(int index) throws Exception {
        return this.delegate.isNull(index);
    }

    @Override
    public void close() throws Exception {
        this.delegate.close();
    }

    @Override
    public RuntimeColumn[] getColumns() throws Exception {
        return this.delegate.getColumns();
    }

    @Override
    public Object getValue(int index) throws Exception {
        // Looks up the column's declared type first and reads through getValueAt with it, so an
        // index outside getColumns() throws ArrayIndexOutOfBoundsException before the source is
        // read.
        return this.getValueAt(index, this.delegate.getColumns()[index].getType());
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
        return this.delegate.getValueAt(column, sqlType);
    }

    @Override
    public int getColumnCount() {
        return this.delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return this.delegate.getRowCount();
    }

    @Override
    public void setOptions(ReadOptions options) {
        this.delegate.setOptions(options);
    }
}
