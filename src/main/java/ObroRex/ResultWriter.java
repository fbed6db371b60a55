package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The row sink and context of one statement on its way to a provider: the statement's inputs
 * (restrictions, procedure arguments, options), the objects the stage hands on (connection,
 * statement, statestore, query, pageprovider, stream:OutputStream), the input row being mapped,
 * and the rows written.
 */
public class ResultWriter {
  /**
   * The statement's inputs: getString and all of its aliases read only this set.
   */
  private final PropertySet inputs = PropertySets.create();
  private final PropertySet settings = PropertySets.create();
  private final PropertySet input = PropertySets.create();
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private final List<PropertySet> rows = new ArrayList<PropertySet>();
  private PropertySet current = PropertySets.create();

  /** The statement's inputs; getString and its aliases read them. */
  public PropertySet getInputs() {
    return this.inputs;
  }

  /**
   * Returns the inputs, not the settings.
   */
  public PropertySet getProperties() {
    return this.inputs;
  }

  public String getInput(String name) {
    return this.inputs.get(name);
  }

  public String getString(String name) {
    return this.inputs.get(name);
  }

  public String getValue(String name) {
    return getString(name);
  }

  public String getOption(String name) {
    return getString(name);
  }

  public String getRestriction(String name) {
    return getString(name);
  }

  /** The settings a provider call runs with. */
  public PropertySet getSettings() {
    return this.settings;
  }

  /**
   * A null value removes the key, because Hashtable rejects null values.
   */
  public void setObject(String key, Object value) {
    if (value == null)
      this.objects.remove(key);
    else
      this.objects.put(key, value);
  }

  public Object getObject(String key) {
    return this.objects.get(key);
  }

  public Object getAttribute(String key) {
    return getObject(key);
  }

  public Object getExtension(String key) {
    return getObject(key);
  }

  /** The input row being mapped (such as the JSON element a row is read from). */
  public PropertySet getInput() {
    return this.input;
  }

  /**
   * The value goes on the row being written; it reaches getRows only at writeRow.
   */
  public void put(String name, Object value) {
    this.current.set(name, value);
  }

  public void setValue(String name, Object value) {
    put(name, value);
  }

  public void setField(String name, Object value) {
    put(name, value);
  }

  public void setOutput(String name, Object value) {
    put(name, value);
  }

  public PropertySet currentRow() {
    return this.current;
  }

  public PropertySet getCurrentRow() {
    return this.current;
  }

  public PropertySet getRow() {
    return this.current;
  }

  /** A new row apart from the one being written. */
  public PropertySet createRow() {
    // Values put on this row are not added to getRows by writeRow.
    return PropertySets.create();
  }

  /** Adds the current row to the rows written and starts the next one. */
  public void writeRow() {
    // The list keeps this very object, so the row must be replaced below, not cleared.
    this.rows.add(this.current);
    this.current = PropertySets.create();
  }

  public void endRow() {
    writeRow();
  }

  public void nextRow() {
    writeRow();
  }

  /**
   * Writes the current row too, so calling it right after writeRow adds an empty row.
   */
  public void complete() {
    writeRow();
  }

  /**
   * The live list, not a copy.
   */
  public List<PropertySet> getRows() {
    return this.rows;
  }
}
