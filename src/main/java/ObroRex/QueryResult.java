/*
 * Holds a query's outcome: a completion status, a row list, an index keyed by ErrorLocation, and a
 * property table. The setters store the given references directly, and the QueryResultData getters
 * return them.
 */
package ObroRex;

import java.util.Hashtable;
import java.util.List;

public class QueryResult implements QueryResultData {
    private CompletionState status;
    private List<Object> rows;
    private Hashtable<ErrorLocation, List<Object>> index;
    private Hashtable<Object, Object> properties;

    public QueryResult(CompletionState status) {
        this.status = status;
    }

    // A state never replaces a less complete one
    public void setStatus(CompletionState status) {
        // Partial is ignored while the status is None, and Complete is ignored while it is None or
        // Partial; every other call replaces the status. For example, with Partial stored,
        // setStatus(Complete) leaves it at Partial.
        if (status == CompletionState.Partial) {
            if (this.status == CompletionState.None) {
                return;
            }
        } else if (status == CompletionState.Complete && (this.status == CompletionState.None || this.status == CompletionState.Partial)) {
            return;
        }
        this.status = status;
    }

    public void setRows(List<Object> rows) {
        this.rows = rows;
    }

    public void setIndex(Hashtable<ErrorLocation, List<Object>> index) {
        this.index = index;
    }

    public void setProperties(Hashtable<Object, Object> properties) {
        this.properties = properties;
    }

    @Override
    public CompletionState getStatus() {
        return this.status;
    }

    @Override
    public List<Object> getRows() {
        return this.rows;
    }

    @Override
    public Hashtable<ErrorLocation, List<Object>> getIndex() {
        return this.index;
    }

    @Override
    public Hashtable<Object, Object> getProperties() {
        return this.properties;
    }
}
