package ObroRex;

/**
 * The type an expression's value is converted to, and its collation (null: the default).
 */
public class ResolvedType {
  public final int type;
  /**
   * A null collation stands for the default one.
   */
  public final Object collation;

  public ResolvedType(int type, Object collation) {
    this.type = type;
    this.collation = collation;
  }
}
