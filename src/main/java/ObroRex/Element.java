package ObroRex;

/**
 * A value node: a column, a literal, a call or a computed expression, also as a select item with
 * its alias. The binder records where a column's value sits in the row it reads.
 */
public abstract class Element extends FilterNode {
  protected String name;
  protected String alias;
  protected TableReference table;
  /**
   * This is boxed so that null can mean the binder has not found a type yet.
   */
  protected Integer dataType;

  public String getName() {
    return name;
  }

  /** The column the element names (its name). */
  public String getColumn() {
    // Same value as getName.
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /** The table the element is qualified with, or null. */
  public TableReference getTable() {
    return table;
  }

  /** The JDBC type the binder found, or null while unknown. */
  public Integer getDataType() {
    return dataType;
  }

  /** The expression the element stands for: itself, or the value assigned to a column. */
  public FilterNode getExpression() {
    // Subclasses return the assigned value here. The engine compares the result with the element
    // itself to recognise a plain column.
    return this;
  }

  /** The literal the element holds, or null. */
  public Literal getLiteral() {
    return null;
  }
}
