package ObroRex;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Map from each variable to its value set, ordered by the comparator taken from the context, so
 * iteration order follows that comparator.
 */
public class ValueMap extends TreeMap<Variable,ValueSet> {

    private ValueContext context;

    public ValueMap(Variable var,ValueSet valueSet,ValueContext context){
        // The context must be non-null here, since its comparator is read before the field is
        // assigned.
        super(context.getComparator());
        put(var,valueSet);
        this.context = context;
    }

    /**
     * Returns null, not an empty map, when no variable yields an output value set; callers must
     * handle null.
     */
    public ValueMap propagateForward(ValueMap scope,AnalysisPhase phase,EvalState evalState) throws Exception {

        // Iterate over variables in the current branch.  If the
        // variable is defined in the parent scope, pass it into
        // the forwardPropagate operation.

        Preconditions.check(phase == AnalysisPhase.ValuePropagation ||
            phase == AnalysisPhase.Optimized);

        ValueMap newScope = null;

        // Variables of this branch come first; parent-only variables are added in the second pass
        // below.
        for (Variable var:keySet()) {

            ValueSet inputValueSet = get(var);

            ValueSet parentValueSet =
                ((scope != null) && scope.containsKey(var)) ?
                    scope.get(var) :
                    null;

            ValueSet outputValueSet =
                inputValueSet.forwardPropagate(
                    parentValueSet,phase,evalState,context);

            // A null result drops the variable from the new scope entirely.
            if (outputValueSet == null)
                continue;

            // The new map is created lazily so that an all-null outcome stays null rather than
            // empty.
            if (newScope == null)
                newScope = new ValueMap(var,outputValueSet,context);
            else
                newScope.put(var,outputValueSet);
        }

        // Worry about cases where the parent scope defines a variable
        // not defined in the current branch.

        if (scope != null) {
            for (Variable var:scope.keySet()) {

                // Variables already handled in the first pass are skipped, so each variable is
                // propagated once.
                if (containsKey(var))
                    continue;

                ValueSet inputValueSet = scope.get(var);

                ValueSet outputValueSet =
                    inputValueSet.forwardPropagate(null,phase,evalState,context);

                if (outputValueSet == null)
                    continue;

                if (newScope == null)
                    newScope = new ValueMap(var,outputValueSet,context);
                else
                    newScope.put(var,outputValueSet);
            }
        }

        return(newScope);
    }

    /**
     * Mirror of propagateForward with the child scope; also returns null when nothing survives.
     */
    public ValueMap propagateBackward(ValueMap scope,AnalysisPhase phase,EvalState evalState) throws Exception {

        // Iterate over variables in the current branch.  If the
        // variable is defined in the child scope, pass it into
        // the backwardPropagate operation.

        Preconditions.check(phase == AnalysisPhase.ValuePropagation ||
            phase == AnalysisPhase.Optimized);

        ValueMap newScope = null;

        for (Variable var:keySet()) {

            ValueSet inputValueSet = get(var);

            ValueSet childValueSet =
                ((scope != null) && scope.containsKey(var)) ?
                    scope.get(var) :
                    null;

            ValueSet outputValueSet =
                inputValueSet.backwardPropagate(childValueSet,phase,evalState,context);

            if (outputValueSet == null)
                continue;

            if (newScope == null)
                newScope = new ValueMap(var,outputValueSet,context);
            else
                newScope.put(var,outputValueSet);
        }

        // Worry about cases where the child scope defines a variable
        // not defined in the current branch.

        if (scope != null) {
            for (Variable var:scope.keySet()) {

                if (containsKey(var))
                    continue;

                ValueSet inputValueSet = scope.get(var);

                ValueSet outputValueSet =
                    inputValueSet.backwardPropagate(null,    // don't push them up any further
                        phase,evalState,context);

                if (outputValueSet == null)
                    continue;

                if (newScope == null)
                    newScope = new ValueMap(var,outputValueSet,context);
                else
                    newScope.put(var,outputValueSet);
            }
        }

        return(newScope);
    }

    /**
     * Sets the index on every variable, including child variables, whose name matches the slot's
     * name; non-matching variables are left alone.
     */
    public void updateSlot(TableRef slot,int index) throws Exception {

        for (ValueSet valueSet:values()) {

            Variable var = valueSet.getVariable();

            if (ValueChecks.matches(var.getName(),slot.getName()))
                var.setIndex(index);

            for (ChildList children:valueSet) {

                for (ChildRef child:children) {

                    var = child.getVariable();

                    if (ValueChecks.matches(var.getName(),slot.getName()))
                        var.setIndex(index);
                }
            }
        }
    }

    /**
     * Returns this map with unresolved entries removed, or null if every entry is unresolved.
     * Empty value sets are never pruned.
     */
    public ValueMap pruneUnresolved(AnalysisPhase phase) {

        List<Variable> unresolved = null;

        for (Variable var:keySet()) {

            // If the ValueSet for this variable couldn't be resolved,
            // scratch it.

            ValueSet valueSet = get(var);

            // Removal is deferred to a list because removing from the key set while iterating
            // would fail.
            if (valueSet.size() > 0 &&
                valueSet.resolveFor(phase) == null) {

                if (unresolved == null)
                    unresolved = new ArrayList<>();

                unresolved.add(var);
            }
        }

        // If there's no work, done.

        if (unresolved == null)
            return(this);

        // If we're gonna prune it all, just return null.

        if (unresolved.size() == size())
            return(null);

        // Prune.

        for (Variable var:unresolved)
            remove(var);

        return(this);
    }

    public ValueContext getContext() {
        return(context);
    }

}
