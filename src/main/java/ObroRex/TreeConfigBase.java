package ObroRex;

/**
 * The look of a Swing tree: the left and right child indents, whether the root's handles show, and
 * how many levels it shows.
 */
public class TreeConfigBase {
  protected int leftIndent;
  protected int rightIndent;
  protected boolean showsRootHandles;
  protected int depth;

  /**
   * depth is left as it was; only the indents and the root-handle flag are set.
   */
  protected void configure(int leftIndent, int rightIndent, boolean showsRootHandles) {
    this.leftIndent = leftIndent;
    this.rightIndent = rightIndent;
    this.showsRootHandles = showsRootHandles;
  }
}
