/*
 * Runs one query through a QueryRunner while recording it in a trace. The trace is begun before
 * the run and ended in every case, with either the thrown exception or the result.
 */
package ObroRex;

public class QueryExecutor {
	
	private QueryRequest query;
	
	private QueryRunner executor;
	
	private boolean noCache;
	
	public QueryExecutor(QueryRunner executor, QueryRequest query, boolean noCache) {
        this.query = query;
        this.executor = executor;
        this.noCache = noCache;
    }

    public QueryResult execute(int maxRows) throws Exception {
        QueryResult val = null;
        Exception ex = null;
        QueryTrace trace = QueryTracing.createTrace(query);
        try {
            trace.begin(query, "Executing mocking query.");
            // The runner's flag is the inverse of noCache, so caching is allowed unless this
            // executor was built with noCache true.
            val = executor.run(query, maxRows, !noCache);
        } catch (Exception e) {
            ex = e;
            throw e;
        } finally {
            trace.end(ex, val);
        }
        return val;
    }
}
