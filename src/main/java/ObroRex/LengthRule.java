package ObroRex;

/**
 * Length limits of a value: the shortest and longest length, whether the length is fixed, and how
 * many values the rule covers.
 */
class LengthRule {
  protected int minLength;
  protected int maxLength;
  protected boolean fixed;
  protected int count;

  /**
   * count is not changed here.
   */
  public void setLengths(int minLength, int maxLength, boolean fixed) {
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.fixed = fixed;
  }
}
