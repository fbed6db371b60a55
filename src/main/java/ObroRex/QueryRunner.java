package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the queries inside a statement (subqueries) on the engine. Results of queries that do not
 * read the enclosing row are kept and reused when the caller allows it.
 */
class QueryRunner {
  private final ExecutionPipeline engine;
  private final QueryEvaluator evaluator;
  /**
   * Keyed by identity, so only the same statement object finds a cached result; an equal but
   * separate statement runs again.
   */
  private final Map<SelectStatement, QueryResult> cache = new IdentityHashMap<SelectStatement, QueryResult>();

  QueryRunner(ExecutionPipeline engine, QueryEvaluator evaluator) {
    this.engine = engine;
    this.evaluator = evaluator;
  }

  /** The rows (DataRows) of the query, at most {@code maxRows} of them when it is above 0. */
  QueryResult run(QueryRequest request, int maxRows, boolean useCache) throws Exception {
    QueryResult result = useCache ? cache.get(request.query) : null;
    if (result != null)
      return result;
    MetadataResultCursor rows = engine.select(request.query, request.frame.binder, evaluator, request.frame);
    List<Object> kept = new ArrayList<Object>(rows.rows);
    result = new QueryResult(CompletionState.Complete);
    // The list is cut only when maxRows is above 0. For example, 10 rows with maxRows 3 keep the
    // first 3.
    result.setRows(maxRows > 0 && kept.size() > maxRows ? kept.subList(0, maxRows) : kept);
    result.setProperties(new Hashtable<Object, Object>());
    result.getProperties().put("columns", rows.columns);
    // A result that reads the enclosing row changes with that row, so it is never kept.
    if (useCache && !rows.correlated)
      cache.put(request.query, result);
    return result;
  }

  /** The rows of a statement run on the connection of the statement it is run for. */
  static PropertySet[] run(SourceLocation location, QueryStatement session) throws DataException {
    return MetadataHelper.readRecords(location, session.context);
  }
}
