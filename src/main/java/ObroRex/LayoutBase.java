package ObroRex;

/**
 * A layout of fixed width and spacing.
 */
class LayoutBase {
  protected int width;
  protected int spacing;

  /**
   * Both values are kept as given, without checks.
   */
  public void configure(int width, int spacing) {
    this.width = width;
    this.spacing = spacing;
  }
}
