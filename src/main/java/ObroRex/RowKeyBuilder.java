/*
 * Collects per-column entries for one SQL operation and turns them into composite row keys. The
 * constructor splits the configured columns into key columns, whose values form the keys, and
 * columns carrying the operation's parameter-type attribute, which getUnresolvedColumns checks.
 * addEntry sorts each entry into case-insensitive criteria or column maps and records key values,
 * and the key builders then read those maps in key-column order.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class RowKeyBuilder {
  private static final Comparator<String> CASE_INSENSITIVE = String.CASE_INSENSITIVE_ORDER;

  private final SqlOperation operation;

  private final ContextConfig criteriaKeyColumns;

  private final ContextConfig uniqueColumns;

  private ContextConfig valueRecord;

  private final ArrayList<KeyEntry> entries;

  private TreeMap<String, KeyEntry> criteriaEntries;

  private TreeMap<String, KeyEntry> columnEntries;

  private final PropertySet values;

  /**
   * A column can land in both lists, because being a key and having a non-empty parameter-type
   * attribute are checked independently.
   */
  public RowKeyBuilder(SqlOperation op, ContextConfig columns) throws DataException {
    this.criteriaKeyColumns = new ContextConfig();
    this.uniqueColumns = new ContextConfig();
    this.entries = new ArrayList<KeyEntry>();
    this.operation = op;
    this.values = PropertySets.create();
    this.values.setFlag(true);
    String argTypeKey = ApiQueryExecutor.getParamTypeKey((QueryType) op);
    for (int i = 0; i < columns.size(); i++) {
      RuntimeColumn column = columns.get(i);
      if (column.isKey())
        this.criteriaKeyColumns.add(column);
      String value = column.getAttribute(argTypeKey);
      if (!StringUtil.isEmpty(value))
        this.uniqueColumns.add(column);
    }
  }

  /**
   * Every entry is kept in order in entries, while valueRecord gets each column name only once, on
   * its first entry.
   */
  public void addEntry(KeyEntry entry) throws DataException {
    this.entries.add(entry);
    RuntimeColumn column = entry.getColumn();
    boolean isKey = column.isKey();
    String name = column.getName();
    EntryType type = entry.getType();
    if (this.valueRecord == null) {
      this.valueRecord = new ContextConfig();
      this.valueRecord.add(column);
    } else if (!this.valueRecord.hasColumn(name)) {
      this.valueRecord.add(column);
    }
    // A table entry is sorted into criteria or columns by the operation
    if (type == EntryType.TABLE) {
      if (this.operation == SqlOperation.INSERT || this.operation == SqlOperation.UPSERT) {
        type = EntryType.COLUMNS;
      } else if (this.operation == SqlOperation.DELETE) {
        type = EntryType.CRITERIA;
      } else {
        type = isKey ? EntryType.CRITERIA : EntryType.COLUMNS;
      }
    }
    if (type == EntryType.CRITERIA) {
      if (this.criteriaEntries == null)
        this.criteriaEntries = new TreeMap<String, KeyEntry>(CASE_INSENSITIVE);
      // Names are compared ignoring case, so a later entry for "id" replaces one for "ID".
      this.criteriaEntries.put(name, entry);
      // A criteria key value is taken when none is recorded yet, while column entries always
      // overwrite it.
      if (isKey && this.values.indexOf(name) < 0)
        this.values.put(name, entry.getValue());
    } else if (type == EntryType.COLUMNS) {
      if (this.columnEntries == null)
        this.columnEntries = new TreeMap<String, KeyEntry>(CASE_INSENSITIVE);
      this.columnEntries.put(name, entry);
      if (isKey)
        this.values.put(name, entry.getValue());
    }
  }

  public boolean hasColumn(String column) {
    return (this.valueRecord != null && this.valueRecord.hasColumn(column));
  }

  public String getCriteriaValue(String column) {
    return lookupValue(this.criteriaEntries, column);
  }

  public String getColumnValue(String column) {
    return lookupValue(this.columnEntries, column);
  }

  /**
   * A missing map, a missing name or a null entry all give null.
   */
  private String lookupValue(TreeMap<String, KeyEntry> valueMap, String column) {
    if (valueMap == null || !valueMap.containsKey(column))
      return null;
    KeyEntry entry = valueMap.get(column);
    if (entry != null)
      return entry.getValue();
    return null;
  }

  /**
   * Returns null, not an empty config, when every parameter-type column already has an entry.
   */
  public ContextConfig getUnresolvedColumns() throws DataException {
    ContextConfig unresolved = null;
    for (int i = 0; i < this.uniqueColumns.size(); i++) {
      RuntimeColumn column = this.uniqueColumns.get(i);
      String name = column.getName();
      if (!this.valueRecord.hasColumn(name)) {
        if (unresolved == null) {
          unresolved = new ContextConfig();
        }
        unresolved.add(column);
      }
    }
    return unresolved;
  }

  public String getCriteriaKey() throws DataException {
    return buildKey(true);
  }

  public String getColumnKey() throws DataException {
    return buildKey(false);
  }

  // Joins the key column values with "\0"; column values are preferred unless criteriaOnly is set
  private String buildKey(boolean criteriaOnly) throws DataException {
    StringBuilder key = new StringBuilder();
    for (int i = 0; i < this.criteriaKeyColumns.size(); i++) {
      if (i > 0)
        key.append("\0");
      String name = this.criteriaKeyColumns.get(i).getName();
      String value;
      if (criteriaOnly) {
        value = getCriteriaValue(name);
      } else if (this.columnEntries != null && this.columnEntries.containsKey(name)) {
        value = getColumnValue(name);
      } else {
        value = getCriteriaValue(name);
      }
      // Take key columns ID and REGION with criteria ID=5 and REGION=EU, plus a column entry
      // REGION=US: the criteria key is "5\0EU" and the column key is "5\0US". A key column with no
      // value adds the text "null".
      key.append(value);
    }
    return key.toString();
  }

  /**
   * Builds the same separator-joined form straight from a record, skipping non-key columns and
   * reading each key column's value by name.
   */
  public static String buildValueKey(PropertySet record, ContextConfig columns) throws DataException {
    StringBuilder key = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      RuntimeColumn column = columns.get(i);
      if (column.isKey()) {
        if (key.length() > 0)
          key.append("\0");
        String name = column.getName();
        key.append(record.getValue(name));
      }
    }
    return key.toString();
  }

  /**
   * Joins the array with "\0": {"a","b"} gives "a\0b", and an empty array gives an empty string.
   */
  public static String buildKeyFromArray(String[] array) {
    StringBuilder key = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      if (i > 0)
        key.append("\0");
      key.append(array[i]);
    }
    return key.toString();
  }

  /**
   * Returns the live list, so changes made by the caller affect this builder.
   */
  public ArrayList<KeyEntry> getEntries() {
    return this.entries;
  }

  public PropertySet getValues() {
    return this.values;
  }
}
