package ObroRex;

/**
 * A comparison operator.
 */
public enum Operator {
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
  IN("IN"), NOT_IN("NOT IN"), CONTAINS("CONTAINS"), LIKE("LIKE"), IS("IS"), IS_NOT("IS NOT");

  private final String text;

  Operator(String text) {
    this.text = text;
  }

  /** The operator as SQL writes it. */
  public String getText() {
    return text;
  }

  /** The operator with both sides swapped: {@code a < b} is {@code b > a}. */
  public Operator swap() {
    switch (this) {
    case BIGGER: return SMALLER;
    case BIGGER_EQUAL: return SMALLER_EQUAL;
    case SMALLER: return BIGGER;
    case SMALLER_EQUAL: return BIGGER_EQUAL;
    default: return this;
    }
  }
}
