package ObroRex;

import java.sql.Types;
import java.util.List;

/**
 * An engine expression: a name, arguments read on a row, and the type of its value once bound.
 */
public abstract class ExpressionBase {
  private final String name;
  /**
   * Null until setSource is called.
   */
  private Element source;

  /**
   * Only the name is kept; args is not stored here.
   */
  protected ExpressionBase(String name, ExpressionArgs args) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The syntax node the expression was made from. */
  protected void setSource(Element source) {
    this.source = source;
  }

  protected Element getElement() {
    return source;
  }

  protected abstract ValueType resolveType(int dataType, int maxLength);

  protected ValueType createType(int dataType) {
    // The type is made from the JDBC code alone, with null as the second argument.
    return ValueType.convert(dataType, null);
  }

  /** The JDBC type of the value while the expression is not bound. */
  public int getExpressionType() {
    // VARCHAR whatever the arguments are, unless a subclass overrides it.
    return Types.VARCHAR;
  }

  public abstract void replaceArgument(Argument presentExpr, Argument expr);

  public abstract List<Argument> getArguments();

  public abstract boolean isDeterministic();

  public abstract void bind(SourceData data) throws Exception;

  protected abstract EvalResult evaluate(ArgumentContext ctx) throws Exception;

  public abstract EvalResult evaluateAlt(ArgumentContext ctx) throws Exception;
}
