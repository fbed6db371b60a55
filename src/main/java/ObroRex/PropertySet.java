package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * An ordered bag of named values: names compare ignoring case, a name may hold several values,
 * and a name absent here is looked up in the parent set, if one is given.
 */
public class PropertySet {
  private final ArrayList<String> names = new ArrayList<String>();
  private final ArrayList<ArrayList<Object>> values = new ArrayList<ArrayList<Object>>();
  /**
   * Lower-case name to its position in names and values; slot and setItems keep all three in step.
   */
  private final HashMap<String, Integer> index = new HashMap<String, Integer>();
  private PropertySet parent;
  private boolean mutable = true;
  private Object context;
  private Object schema;

  public PropertySet() {
  }

  private static String key(String name) {
    // Locale.ROOT keeps keys the same under any default locale, such as a Turkish one where 'I'
    // lowers to a dotless i.
    return name.toLowerCase(Locale.ROOT);
  }

  /** The position of the name, or -1. */
  public int indexOf(String name) {
    // A null name is never found here; storing one fails in key with a NullPointerException.
    Integer i = name == null ? null : index.get(key(name));
    return i == null ? -1 : i;
  }

  private ArrayList<Object> slot(String name) {
    int i = indexOf(name);
    if (i < 0) {
      // The first spelling is kept in names; later calls in other case reach the same slot.
      index.put(key(name), names.size());
      names.add(name);
      values.add(new ArrayList<Object>());
      i = names.size() - 1;
    }
    return values.get(i);
  }

  /** The first value of the name as text, or null when it has none. */
  public String get(String name) {
    Object v = getObject(name, 0);
    return v == null ? null : v.toString();
  }

  public String getValue(String name) throws DataException {
    return get(name);
  }

  /** The i-th value of the name as text, or null. */
  public String getValueAt(String name, int i) {
    Object v = getObject(name, i);
    return v == null ? null : v.toString();
  }

  private Object getObject(String name, int i) {
    int n = indexOf(name);
    if (n < 0) {
      // Only names absent here fall through to the parent; a name present here with too few values
      // gives null, not the parent's value.
      return parent == null ? null : parent.getObject(name, i);
    }
    List<Object> l = values.get(n);
    // An index past the values gives null rather than failing.
    return i < l.size() ? l.get(i) : null;
  }

  /** The first value of the name at position i. */
  public Object getValue(int i) {
    // Positional: i must be below getCount(); a name with no values gives null.
    List<Object> l = values.get(i);
    return l.isEmpty() ? null : l.get(0);
  }

  public String get(int i) {
    Object v = getValue(i);
    return v == null ? null : v.toString();
  }

  /** Replaces every value of the name with this one. */
  public void set(String name, Object value) {
    ArrayList<Object> l = slot(name);
    // Extra values are dropped, so the name's count becomes 1.
    l.clear();
    l.add(value);
  }

  public void setValue(String name, Object value) {
    set(name, value);
  }

  public void put(String name, Object value) {
    set(name, value);
  }

  /** Sets the i-th value of the name, adding empty values up to it. */
  public void setValue(String name, Object value, int i) {
    ArrayList<Object> l = slot(name);
    // setValue(n, v, 2) on an empty name gives [null, null, v].
    while (l.size() <= i) {
      l.add(null);
    }
    l.set(i, value);
  }

  /** Adds one more value to the name. */
  public void add(String name, Object value) {
    slot(name).add(value);
  }

  public void addValue(String name, Object value) {
    add(name, value);
  }

  /** The number of values the name holds here. */
  public int getCount(String name) {
    // Counts only this set; the parent is not consulted.
    int n = indexOf(name);
    return n < 0 ? 0 : values.get(n).size();
  }

  public int count(String name) {
    return getCount(name);
  }

  /** The number of names. */
  public int getCount() {
    return names.size();
  }

  public String[] getNames() {
    return names.toArray(new String[0]);
  }

  public String[] getKeys() {
    return getNames();
  }

  /** The names that match a pattern with '*' and '?' wildcards, ignoring case. */
  public String[] getKeysMatching(String pattern) {
    ArrayList<String> r = new ArrayList<String>();
    // Text between wildcards is quoted with \Q..\E so regex characters match literally; "a*"
    // becomes (?i)\Qa\E.*\Q\E. matches needs the whole name to fit.
    String regex = "(?i)" + ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    for (String n : names) {
      if (n.matches(regex)) {
        r.add(n);
      }
    }
    return r.toArray(new String[0]);
  }

  /** Each name (lower case) with its position. */
  public HashMap<String, Integer> getIndexMap() {
    // A copy, so callers cannot change the lookup.
    return new HashMap<String, Integer>(index);
  }

  /** Whether the values are read by the positions getNamedValues gives. */
  public boolean isNamed() {
    return false;
  }

  public HashMap<String, Integer> getNamedValues() {
    return getIndexMap();
  }

  public void setParent(PropertySet parent) {
    this.parent = parent;
  }

  /** The names, in order (a copy). */
  public ArrayList<String> getItems() {
    return new ArrayList<String>(names);
  }

  /** Makes the names these, each with no value yet. */
  public void setItems(List<String> items) {
    // All three structures are cleared together; every earlier value is lost.
    names.clear();
    values.clear();
    index.clear();
    for (String name : items) {
      // Names differing only in case are added once, under the first spelling.
      slot(name);
    }
  }

  /** The values of each name, in the order of the names (copies). */
  public ArrayList<ArrayList<Object>> getValues() {
    ArrayList<ArrayList<Object>> copy = new ArrayList<ArrayList<Object>>();
    for (ArrayList<Object> v : values) {
      copy.add(new ArrayList<Object>(v));
    }
    return copy;
  }

  /** Gives the names, in order, these values. */
  public void setValues(List<? extends List<Object>> items) {
    // Lists beyond the names are ignored; names beyond the lists keep their values.
    for (int i = 0; i < items.size() && i < values.size(); i++) {
      values.set(i, new ArrayList<Object>(items.get(i)));
    }
  }

  /** Whether the set may be changed by whoever it is handed to. */
  public void setMutable(boolean mutable) {
    this.mutable = mutable;
  }

  /** What the set describes, such as the item a definition file holds. */
  public Object getContext() {
    return context;
  }

  public void setContext(Object context) {
    this.context = context;
  }

  /** Marks the set as one its holder changes (setMutable). */
  public void setFlag(boolean flag) {
    setMutable(flag);
  }

  /** The columns the set's values belong to, such as a result row's. */
  public Object getSchema() {
    return schema;
  }

  public void setSchema(Object schema) {
    this.schema = schema;
  }
}
