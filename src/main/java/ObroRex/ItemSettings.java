package ObroRex;

/**
 * The settings of an item node: its data type and format.
 */
public class ItemSettings {
  /**
   * Both fields are null until a caller sets them.
   */
  public String dataType;
  public String format;
}
