/*
 * Combines the completion states of two query results into one, and collects both results'
 * exceptions when the combined state is Partial. It holds no rows of its own and an empty
 * attribute table. The exceptions are keyed by error location, and everything is fixed in the
 * constructor.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class MergedResult implements QueryResultData {

    private Hashtable<Object, Object> attrs;

    private Hashtable<ErrorLocation, List<Object>> exceptions;

    private CompletionState state;

    private boolean partialAllowed = false;

    private boolean forceNone = false;

    /**
     * forceNone overrides everything and yields None. partialAllowed decides whether a None from
     * either side becomes Partial.
     */
    MergedResult(QueryResultData result1, QueryResultData result2, boolean partialAllowed, boolean forceNone) {
        attrs = new Hashtable<Object, Object>();
        exceptions = new Hashtable<ErrorLocation, List<Object>>();
        state = CompletionState.Complete;

        this.partialAllowed = partialAllowed;
        this.forceNone = forceNone;

        merge(result1, result2);
    }

    private void merge(QueryResultData result1, QueryResultData result2) {
        if (forceNone) {
            state = CompletionState.None;
        } else {
            CompletionState r1State = result1.getState();
            CompletionState r2State = result2.getState();
            // Starts from the second state. If either side is None, the result is Partial when
            // allowed, else None. If the second is Complete and the first is Partial, the result
            // is Complete only when the first has no exceptions. Otherwise the second's state
            // stands; for example, first Complete and second Partial gives Partial.
            state = r2State;
            if ((r1State == CompletionState.None) || (r2State == CompletionState.None)) {
                state = partialAllowed ? CompletionState.Partial : CompletionState.None;
            } else {
                if (r2State == CompletionState.Complete) {
                    if (r1State == CompletionState.Partial) {
                        Hashtable<ErrorLocation, List<Object>> ex1 = result1.getExceptions();
                        state = ((ex1 == null) || (ex1.size() == 0)) ? CompletionState.Complete : CompletionState.Partial;
                    }
                }
            }
            // Exceptions are gathered only for a Partial outcome; for Complete or None the table
            // stays empty.
            if (state == CompletionState.Partial) {
                Hashtable<ErrorLocation, List<Object>> ex1 = result1.getExceptions();
                Hashtable<ErrorLocation, List<Object>> ex2 = result2.getExceptions();
                mergeExceptions(ex1);
                mergeExceptions(ex2);
            }
        }
    }

    /**
     * Lists under the same location are concatenated in call order, with the first result's
     * entries before the second's. A null source list still records its location with an empty
     * list.
     */
    private void mergeExceptions(Hashtable<ErrorLocation, List<Object>> ex) {
        if (ex == null) {
            return;
        }
        for (ErrorLocation sourceKey : ex.keySet()) {
            List<Object> list = exceptions.containsKey(sourceKey) ? exceptions.get(sourceKey) : null;
            if (list == null) {
                list = new ArrayList<Object>();
            }
            List<Object> sourceList = ex.get(sourceKey);
            if (sourceList != null) {
                for (Object obj : sourceList) {
                    list.add(obj);
                }
            }
            exceptions.put(sourceKey, list);
        }
    }

    @Override
    public CompletionState getState() {
        return state;
    }

    @Override
    public List<Object> getResults() {
        // Always null; the merged object carries no rows.
        return null;
    }

    @Override
    public Hashtable<ErrorLocation, List<Object>> getExceptions() {
        return exceptions;
    }

    @Override
    public Hashtable<Object, Object> getAttributes() {
        return attrs;
    }
}
