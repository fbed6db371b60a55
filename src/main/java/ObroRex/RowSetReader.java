/*
 * Reads a list of property-set rows forward as a DataReader, one row per next call. The column
 * index and the column names are taken from the first row at construction, so findColumn answers
 * with the positions that row's index map assigns.
 */
package ObroRex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RowSetReader<T extends List<PropertySet>> extends DataReader {

  private int rowPos = -1;
  private T rows;
  private int rowCount;
  private PropertySet currentRow;
  private HashMap columnIndex;

  private String[] columnNames;

  public RowSetReader(T rows) throws Exception {
    this.rows = rows;
    if( this.rows == null || this.rows.size() <= 0 ) {
      this.rowCount = 0;
      this.columnIndex = null;
    } else {
      this.rowCount = this.rows.size();
      columnIndex = getRow(0).getIndexMap();
    }

    // Column names come out in HashMap key order, which need not match the column positions; with
    // no rows the array is empty.
    this.columnNames = keyArray(columnIndex);    
  }

  @Override
  public int findColumn(String dbColName) {

    // Tries the exact name, then its lower-case form; returns -1 when neither matches or when
    // there were no rows.
    if( columnIndex == null ) return -1;

    if( columnIndex.containsKey(dbColName) ) {

      return (Integer) columnIndex.get(dbColName); 
    }
    dbColName = dbColName.toLowerCase();
    if( columnIndex.containsKey(dbColName) ) {

      return (Integer) columnIndex.get(dbColName); 
    }

    return -1;
  }


  @Override
  public boolean next() {
    // rowPos starts at -1, so the first call moves to row 0; once rowPos reaches rowCount, false
    // is returned and currentRow keeps the last row.
    rowPos++;
    if( rowPos < rowCount) {
      currentRow = getRow(rowPos);
      return true;
    }
    return false;
  }

  @Override
  public String[] getColumnNames() {
    return columnNames; 
  }

  @Override
  public String[] getColumnTypes() { 
    return null;
  }

  @Override
  public int getRowCount() throws ProcessingException {
    return rowCount;
  }

  @Override
  public boolean hasValue(int dbColIndex) throws ProcessingException {
    // Before the first next call there is no current row, and true is returned.
    return currentRow != null ? currentRow.get(dbColIndex) != null : true;
  }

  @Override
  public String getValue(int dbColIndex) throws ProcessingException {
    if( currentRow != null ) {
      String value = currentRow.get(dbColIndex);
      // the null marker stands for a missing value
      if( DataConstants.NULL_VALUE.equals(value) ) return null;
      return value;
    }
    return null;
  }

  private PropertySet getRow(int pos) {
    return rows.get(pos);
  }

  @Override
  public void close() throws ProcessingException {
    rows = null;
  }

  private String[] keyArray(HashMap h) {
    String[] result;
    if(h != null) {
			Iterator it = h.keySet().iterator();
			result = new String[h.keySet().size()];
			int i = 0;
			while(it.hasNext()) {
				result[i] = (String)it.next();
				i++;
			}
		} else
			result = new String[] {};

    return result;
  }
}
