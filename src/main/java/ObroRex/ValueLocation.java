package ObroRex;

/**
 * The kind of a row key entry, under the name the REST write executor uses.
 */
public class ValueLocation extends EntryType {
  /**
   * Package-private, so only code in this package makes new kinds.
   */
  ValueLocation(String name) {
    super(name);
  }
}
