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

  /** The operator that holds where this one does not (= and <>, < and >= ...); itself when there is none. */
  public Operator negate() {
    // CONTAINS and LIKE have no opposite here, so each is returned as itself.
    switch (this) {
    case EQUAL: return NOT_EQUAL;
    case NOT_EQUAL: return EQUAL;
    // > becomes <=, not <, because equal values fail >.
    case BIGGER: return SMALLER_EQUAL;
    case BIGGER_EQUAL: return SMALLER;
    case SMALLER: return BIGGER_EQUAL;
    case SMALLER_EQUAL: return BIGGER;
    case IN: return NOT_IN;
    case NOT_IN: return IN;
    case IS: return IS_NOT;
    case IS_NOT: return IS;
    default: return this;
    }
  }

  /** The operator as SQL writes it. */
  public String getText() {
    return text;
  }
}
