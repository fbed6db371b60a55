package ObroRex;

/**
 * {@code EXEC [schema.]procedure [@name = value, ... | value, ...]} or {@code {call p(...)}};
 * each argument is a SpecialElement, named or not.
 */
public class QueryCall extends SqlStatement {
  private ParameterList<Element> arguments;

  QueryCall(TableName procedure, ParameterList<Element> arguments) {
    this.table = procedure;
    this.arguments = arguments;
  }

  /** A call of the request's procedure. */
  QueryCall(Request operation, ParameterList<Element> arguments, Object options) {
    this(operation.getProcedure(), arguments);
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.EXECUTE;
  }

  public ParameterList<Element> getArguments() {
    return arguments;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("EXEC ");
    formatTable(f, sb, table);
    // Arguments print as @name = value when named, else as the value, joined by ", ": EXEC p @a =
    // 1, 2.
    if (!arguments.isEmpty())
      sb.append(' ');
    String sep = "";
    for (Element a : arguments) {
      sb.append(sep);
      if (a.getName() != null)
        sb.append('@').append(a.getName()).append(" = ");
      f.append(a.getExpression(), sb);
      sep = ", ";
    }
  }
}
