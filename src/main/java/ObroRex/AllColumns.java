package ObroRex;

/**
 * The select item {@code *}, under the name the query builders use.
 */
public class AllColumns extends WildcardItem {
  public AllColumns() {
    // A plain star, with null for the WildcardItem argument.
    super(null);
  }
}
