package ObroRex;

/**
 * An argument of a call described as a column: its text, type and position.
 */
public class SyntaxNode extends RuntimeColumn {
  /**
   * Name, type and length pass to RuntimeColumn unchanged.
   */
  public SyntaxNode(String name, int type, int length) {
    super(name, type, length);
  }
}
