package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: its root, its operation and its parameter markers in order.
 */
public class SourceLocation {
  private final SourceTable root;
  private final List<Literal> parameters;

  public SourceLocation(SqlStatement statement) {
    // A statement built in code has no parameter markers.
    this(statement, new ArrayList<Literal>());
  }

  /** The SELECT a SourceBuilder builds, with the markers it was given. */
  public SourceLocation(SourceBuilder builder) {
    // The SELECT is built once, here, so later setElements calls on the builder do not reach it.
    this(builder.build(), builder.getParameters());
  }

  private SourceLocation(SqlStatement statement, List<Literal> parameters) {
    this.root = new SourceTable(statement);
    this.parameters = parameters;
  }

  /** Parses one statement; a syntax error says where it is. */
  public static SourceLocation parse(String sql) throws DataException {
    SqlParser parser = new SqlParser(sql);
    SqlStatement statement = parser.parseStatement();
    // The markers are read after parsing, once the parser has collected them all.
    return new SourceLocation(statement, parser.getParameters());
  }

  /** Parses the statements of a batch; each holds the markers of the whole text, numbered in order. */
  public static List<SourceLocation> parseAll(String sql) throws DataException {
    SqlParser parser = new SqlParser(sql);
    List<SourceLocation> all = new ArrayList<SourceLocation>();
    for (SqlStatement statement : parser.parseStatements())
      all.add(new SourceLocation(statement, parser.getParameters()));
    return all;
  }

  public SourceTable getRoot() {
    return root;
  }

  public ParentScope getScope() {
    // The root is its own scope.
    return root;
  }

  public SqlStatement getStatement() {
    return root.getStatement();
  }

  public SqlOperation getOperation() {
    return root.getOperation();
  }

  public QueryType getType() {
    // This cast throws ClassCastException when the operation is not a QueryType.
    return (QueryType) root.getOperation();
  }

  /** The parameter markers, in the order they appear. */
  public List<Literal> getParameters() {
    return parameters;
  }
}
