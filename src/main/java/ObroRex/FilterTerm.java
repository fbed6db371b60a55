package ObroRex;

/**
 * Another name of SearchFilterEntry: one search term, qualifier:value.
 */
public class FilterTerm extends SearchFilterEntry {
  public FilterTerm(String qualifier, String text, Operator operator, RuntimeColumn column) {
    // All four arguments go unchanged to SearchFilterEntry.
    super(qualifier, text, operator, column);
  }
}
