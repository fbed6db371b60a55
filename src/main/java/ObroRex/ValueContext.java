package ObroRex;

import java.util.Comparator;

/**
 * Orders columns in value propagation: by table, then by name, ignoring case.
 */
class ValueContext {
  Comparator<Variable> getComparator() {
    // Sorts by the variable's name first, then by its argument's name, ignoring case.
    return Comparator.comparing((Variable v) -> v.getName().toLowerCase())
        .thenComparing(v -> v.getArgument().getName().toLowerCase());
  }
}
