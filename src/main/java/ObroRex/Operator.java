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
}
