package ObroRex;

/**
 * A column taken by name, alone or with the value assigned to it (INSERT, UPDATE and EXEC lists).
 */
public class SpecialElement extends ColumnReference {
  private FilterNode value;

  public SpecialElement(String name) {
    super(name);
  }

  /** The column of the table (qualified by its name). */
  public SpecialElement(TableRef table, String name) {
    // The qualifier is built from the table's name alone, with the other two parts null.
    super(TableReference.of(null, null, table.getName()).build(), name);
  }

  /** A column output under an alias. */
  public SpecialElement(String name, String alias) {
    super(name);
    this.alias = alias;
  }

  public SpecialElement(String name, FilterNode value) {
    super(name);
    this.value = value;
  }

  @Override
  public FilterNode getExpression() {
    // With no value assigned, the column itself is the expression.
    return value == null ? this : value;
  }

  @Override
  public Literal getLiteral() {
    // Only a literal value is returned; any other expression gives null.
    return value instanceof Literal ? (Literal) value : null;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    if (name != null)
      super.format(f, sb);
    if (value != null) {
      // A named item is written as "price = 5". Without a name, only "5" is written.
      if (name != null)
        sb.append(" = ");
      value.format(f, sb);
    }
  }
}
