package ObroRex;

import java.util.List;

/**
 * Base of the engine's executors of one SELECT: the statement, its parsed text and markers, the
 * bound values, and the engine that runs it. The engine sets {@code engine}, {@code statement}
 * and {@code fetchSize} before the executor starts.
 */
public abstract class QueryExecutorBase {
  protected SourceLocation sourceLocation;
  protected SelectStatement query;
  protected ExecutionPipeline connection;
  protected List<Literal> parameters;
  protected QueryStatement rootNode;
  protected QueryOptions options;
  ExecutionPipeline engine;
  QueryStatement statement;
  QueryOptions values;
  int fetchSize;

  /** Takes the engine, the parsed statement and the values bound to it. */
  protected void setupConnection() {
    // engine, statement and values must be set first. setupMetadata must follow this, since it
    // reads sourceLocation.
    connection = engine;
    sourceLocation = statement.getParsedQuery();
    options = values;
  }

  /** Reads the SELECT and its parameter markers. */
  protected void setupMetadata() {
    query = sourceLocation.getRoot().getSelect();
    parameters = sourceLocation.getParameters();
  }

  /** The table of a single-table query, or null. */
  protected SchemaLookup getLookup() {
    TableName table = query.getTableName();
    // A query without a single table name gives no lookup.
    return table == null ? null : new SchemaLookup(table);
  }

  protected ExecutionStage createSettings() {
    return connection;
  }

  protected ParentScope getCurrentScope() {
    return sourceLocation.getScope();
  }

  protected int getFetchSize() {
    return fetchSize;
  }
}
