package ObroRex;

/**
 * DataConstants under the name the temp store uses.
 */
public class SpecialValues extends DataConstants {
  /**
   * This is the same value as NULL_VALUE, under a second name.
   */
  public static final String NULL_MARKER = NULL_VALUE;
}
