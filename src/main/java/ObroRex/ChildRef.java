package ObroRex;

/**
 * One condition of a group: the operator and the other column.
 */
class ChildRef implements JoinPredicate {
  private final Operator operator;
  private final Variable variable;

  ChildRef(Operator operator, Variable variable) {
    this.operator = operator;
    this.variable = variable;
  }

  @Override
  public Operator getOperator() {
    return operator;
  }

  @Override
  public Variable getTarget() {
    return variable;
  }

  /**
   * Same as getTarget.
   */
  Variable getVariable() {
    return variable;
  }
}
