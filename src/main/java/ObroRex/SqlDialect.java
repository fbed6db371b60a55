package ObroRex;

/**
 * How one SQL flavour quotes names and writes and reads column clauses. The base has no primary
 * key clause and no special expression forms.
 */
public abstract class SqlDialect {
  /** {@code value} with its closing quote escaped, not yet in quotes. */
  public abstract String quote(String value, String leftToken, String rightToken);

  public abstract String alterColumnClause(TableChange change) throws Exception;

  public abstract String columnDefinition(ColumnDefinition column) throws Exception;

  /** Reads one column clause of CREATE TABLE. */
  public abstract ColumnDefinition parseColumn(SqlTokenizer tokenizer) throws Exception;

  public String primaryKeyClause(ParameterList<ColumnDefinition> columns) throws Exception {
    // An empty string means no primary key clause is written.
    return "";
  }

  /** The dialect's own text for {@code expression}, or null for the usual form. */
  public String checkExpression(Expression expression) throws Exception {
    return null;
  }

  protected String identifierName(Token token) throws DataException {
    // Only an identifier token can be a column name. A keyword, number or symbol here is a syntax
    // error that gives its line and column.
    if (!token.isIdentifier())
      throw new DataException("Syntax error at line " + token.line + ", column " + token.column + ": found " + token
          + " where a column name was expected.");
    return token.getText();
  }
}
