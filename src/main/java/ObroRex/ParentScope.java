package ObroRex;

/**
 * The scope of the statement a result comes from.
 */
public interface ParentScope {
  /** The table the statement reads or changes, or null. */
  TableName getTableName();

  /** The statement's items: its select list, or its assigned columns. */
  ParameterList<Element> getElements();
}
