package ObroRex;

/**
 * One value of a row: its column, where it came from, and its text (null for NULL).
 */
public class KeyEntry {
  protected final RuntimeColumn column;
  protected final EntryType type;
  /**
   * This field is not final, so subclasses may change it. Null stands for NULL.
   */
  protected String value;

  public KeyEntry(RuntimeColumn column, EntryType type, String value) {
    this.column = column;
    this.type = type;
    this.value = value;
  }

  public RuntimeColumn getColumn() {
    return column;
  }

  public EntryType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }
}
