package ObroRex;

/**
 * One search term of a request: the column's name, its value, the operator (NOT_EQUAL is written
 * with a leading "-") and the column, with the comparison it came from.
 */
public class SearchFilterEntry {
  private final String name;
  /**
   * Not final: setValue may rewrite the value after the term is built.
   */
  private String value;
  private final Operator operator;
  private final RuntimeColumn metadata;
  /**
   * Null until setComparison is called.
   */
  private Comparison comparison;

  /** A term of no column: name:value. */
  public SearchFilterEntry(String name, String value) {
    // Defaults to EQUAL with no column, so the term is written as name:value.
    this(name, value, Operator.EQUAL, null);
  }

  public SearchFilterEntry(String name, String value, Operator operator, RuntimeColumn metadata) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.metadata = metadata;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Operator getOperator() {
    return operator;
  }

  public RuntimeColumn getMetadata() {
    return metadata;
  }

  public void setComparison(Comparison comparison) {
    this.comparison = comparison;
  }

  public Comparison getComparison() {
    return comparison;
  }
}
