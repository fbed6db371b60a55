/*
 * Gives typed access to the list's items by casting the item at the given index to ByteSource.
 */
package ObroRex;

class ColumnList extends ObjectList {
	public ByteSource getColumn(int offset) {
		return (ByteSource) this.items.get(offset);
	}
}
