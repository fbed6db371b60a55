package ObroRex;

import java.util.Hashtable;

/**
 * JSON-specific function extensions that operate on a context-wide state
 */
class JsonFunctionCall extends ExpressionFunction {

    /** Supporting function names */
    public static final String[] jsonFunctionNames = new String[] {
            "JSON_EXTRACT", "JSON_COUNT", "JSON_SUM", "JSON_MIN", "JSON_MAX" };

    /** Creates a new instance */
    public JsonFunctionCall(FunctionCallExpression ctx, String funcName,
            ExpressionTypes path, ExpressionArgs document,
            ExpressionState state) {
        super(ctx, path, funcName, document,
                state);
    }

    /**
     * Evaluates the expression function; the first argument, when it is a
     * cache key argument, is parsed once per state and the parser is returned
     * 
     * @param idx
     *            index of the argument
     * @param c
     *            the argument context
     * @param arg
     *            the functional argument
     * @param getObjectValue
     *            passed on to the base evaluation
     * @return a function specific evaluation result
     * @throws Exception
     */
    @Override
    protected Object evaluate(int idx, ArgumentContext c, Argument arg,
            boolean getObjectValue) throws Exception {
        // Only the first argument, and only when it is a cache key, is parsed once and reused for
        // the whole state. Other arguments are evaluated normally.
        if (idx == 0 && arg instanceof CacheKeyArgument) {
            StateEntry state = this.getCacheState((CacheKeyArgument) arg);
            int stateId = c.getStateId();
            // The input is parsed again only when the state id changes, so repeated calls within
            // one state reuse the same parser.
            if (!state.matchesState(stateId)) {
                String input = (String) super.evaluate(idx, c, arg,
                        getObjectValue);
                // A null input returns NULL_VALUE and leaves the cache entry alone, so the next
                // call tries again.
                if (ValueChecks.isNullValue(input))
                    return ValueConstants.NULL_VALUE;
                state.configure(stateId, input);
            }
            return state.parser;
        }
        return super.evaluate(idx, c, arg, getObjectValue);
    }

    private StateEntry getCacheState(CacheKeyArgument arg) throws Exception {
        // Entries live in the context-wide store under a key built from the argument's name and
        // value. Equal arguments share one parser.
        Hashtable h = getCall().getStateStore();
        String key = JsonFunctionCall.buildCacheKey(arg);
        StateEntry state;
        if (h.containsKey(key))
            state = (StateEntry) h.get(key);
        else {
            state = this.new StateEntry();
            h.put(key, state);
        }
        return state;
    }

    private static String buildCacheKey(CacheKeyArgument arg) throws Exception {
        ColumnReference key = new ColumnReference(arg.getName(), arg.getValue());
        ParameterList l = new ParameterList();
        l.add(key);
        String keyStr = SerializerFactory.getDefault().serialize(l);
        // The fixed prefix keeps these entries apart from other users of the shared state store.
        return "JSONCoreFunc:" + "QueryContextStateStoreKey" + ':' + keyStr;
    }

    class StateEntry {

        public JsonNavigator parser;
        private int stateId = -1;

        public void configure(int state, String input) {
            // The parser is created once and reset on later inputs. It is set up again each time,
            // because reset may clear its settings.
            if (this.parser == null)
                this.parser = new JsonNavigator(null);
            else
                this.parser.reset();
            this.parser
                    .setEnabled(true);
            this.parser
                    .config("CacheContent=False");
            this.parser
                    .config("FireEventsOnBrackets=True");
            this.parser
                    .config("StringProcessingOptions=1");
            this.parser.setInput(input);
            // The state id is recorded last, so a failure during setup leaves the entry marked as
            // not matching.
            this.stateId = state;
        }

        public boolean matchesState(int state) {
            return this.stateId == state;
        }
    }
}
