package ObroRex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What is known of one column's values: groups of conditions relating it to other columns.
 * Propagation joins the groups known in two scopes; a set is resolved when each condition's other
 * column is known.
 */
class ValueSet implements JoinGroupList {
  private final Variable variable;
  private final List<ChildList> groups = new ArrayList<ChildList>();

  ValueSet(Variable variable) {
    this.variable = variable;
  }

  void add(ChildList group) {
    groups.add(group);
  }

  @Override
  public Iterator<ChildList> iterator() {
    return groups.iterator();
  }

  Variable getVariable() {
    return variable;
  }

  int size() {
    return groups.size();
  }

  /** This set's groups and those of the other scope's set; null when there are none. */
  ValueSet forwardPropagate(ValueSet other, AnalysisPhase phase, EvalState state, ValueContext context) {
    // A new set, so neither input's group list is changed.
    ValueSet merged = new ValueSet(variable);
    merged.groups.addAll(groups);
    // Groups already present are skipped, so merging the same scope twice adds nothing. This set's
    // groups come first.
    if (other != null)
      for (ChildList g : other.groups)
        if (!merged.groups.contains(g))
          merged.groups.add(g);
    return merged.groups.isEmpty() ? null : merged;
  }

  ValueSet backwardPropagate(ValueSet other, AnalysisPhase phase, EvalState state, ValueContext context) {
    // Both directions merge the same way; phase, state and context are not read.
    return forwardPropagate(other, phase, state, context);
  }

  /** This set when every condition names a column of a known table, else null. */
  ValueSet resolveFor(AnalysisPhase phase) {
    // One column without a table anywhere leaves the whole set unresolved; an empty set resolves
    // to itself.
    for (ChildList g : groups)
      for (ChildRef r : g)
        if (r.getVariable().getArgument().getTable() == null)
          return null;
    return this;
  }
}
