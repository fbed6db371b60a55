package ObroRex;

/**
 * The bounds one column or search qualifier is given by range comparisons ({@code >}, {@code >=},
 * {@code <}, {@code <=}): the greater ones give the lower bound, the smaller ones the upper.
 */
public class RangeCondition {
  private final String name;
  private final int dataType;
  /**
   * Null for a search qualifier.
   */
  private final RuntimeColumn column;
  private String lower;
  private String upper;

  /** The range of a column (name as the comparison writes it). */
  public RangeCondition(String name, int dataType, RuntimeColumn column) {
    this.name = name;
    this.dataType = dataType;
    this.column = column;
  }

  /** The range of a search qualifier. */
  public RangeCondition(String qualifier, int dataType) {
    this(qualifier, dataType, null);
  }

  public static boolean isRangeOperator(Operator operator) {
    return operator == Operator.BIGGER || operator == Operator.BIGGER_EQUAL || operator == Operator.SMALLER
        || operator == Operator.SMALLER_EQUAL;
  }

  /** Sets the bound the operator gives. */
  public void update(String value, Operator operator) {
    // A later bound on the same side replaces the earlier one. Strict and inclusive operators are
    // not told apart: > 5 and >= 5 give the same lower bound. Other operators change nothing.
    if (operator == Operator.BIGGER || operator == Operator.BIGGER_EQUAL) {
      lower = value;
    } else if (operator == Operator.SMALLER || operator == Operator.SMALLER_EQUAL) {
      upper = value;
    }
  }

  public void addBound(String value, Operator operator) {
    update(value, operator);
  }

  public String getLowerBound() {
    return lower;
  }

  public String getUpperBound() {
    return upper;
  }

  public String getLower() {
    return lower;
  }

  public String getUpper() {
    return upper;
  }

  public String getName() {
    return name;
  }

  public int getDataType() {
    return dataType;
  }

  /** The column side of the range, as a comparison of it reads. */
  public ColumnValue getColumnValue() {
    ColumnValue value = new ColumnValue();
    value.metadata = column;
    // The value field holds the name, not a bound.
    value.value = name;
    return value;
  }
}
