package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested-loop join of the rows so far (left) with one FROM item's rows (right): INNER, LEFT,
 * RIGHT, FULL or CROSS. A joined row holds the left values, then the right ones; a missing side
 * is nulls.
 */
class BaseJoinOperator {
  private final JoinContext context;
  /**
   * One flag per right row, set by any match. Flags are never cleared, so they carry over between
   * join calls on one operator.
   */
  private final boolean[] rightMatched;

  BaseJoinOperator(JoinContext context) {
    this.context = context;
    this.rightMatched = new boolean[context.right.size()];
  }

  JoinType getJoinType() {
    return context.type;
  }

  /** The joined row {@code match} of {@code left} and {@code right} when ON holds for it, else null. */
  protected ArgumentContext findMatch(ArgumentContext left, ArgumentContext right, ArgumentContext match) throws Exception {
    // Here only the ON condition on the joined row decides; left and right are for overrides.
    return context.holds(match) ? match : null;
  }

  /** Adds to {@code matches} the joined rows of a left row with every right row it matches. */
  public void collectMatches(ArgumentContext row, List<ArgumentContext> matches) throws Exception {
    for (int i = 0; i < context.right.size(); i++) {
      DataRow right = context.right.get(i);
      // Every left row is tried with every right row: the cost is left size times right size.
      ArgumentContext joined = findMatch(row, right, combine(row, right));
      if (joined != null) {
        matches.add(joined);
        rightMatched[i] = true;
      }
    }
  }

  ArgumentContext combine(ArgumentContext left, ArgumentContext right) {
    Object[] values = new Object[context.leftWidth + context.rightWidth];
    // A null side leaves its slots null, giving the outer join's missing side.
    for (int i = 0; left != null && i < context.leftWidth; i++)
      values[i] = left.get(i);
    for (int i = 0; right != null && i < context.rightWidth; i++)
      values[context.leftWidth + i] = right.get(i);
    return new DataRow(values);
  }

  List<DataRow> join(List<DataRow> left) throws Exception {
    List<DataRow> result = new ArrayList<DataRow>();
    JoinType type = getJoinType();
    for (DataRow row : left) {
      List<ArgumentContext> matches = new ArrayList<ArgumentContext>();
      collectMatches(row, matches);
      // LEFT and FULL keep an unmatched left row once, with nulls on the right.
      if (matches.isEmpty() && (type == JoinType.LEFT || type == JoinType.FULL))
        matches.add(combine(row, null));
      for (ArgumentContext m : matches)
        result.add((DataRow) m);
    }
    // Right rows no left row matched come after all left rows, with nulls on the left.
    if (type == JoinType.RIGHT || type == JoinType.FULL)
      for (int i = 0; i < rightMatched.length; i++)
        if (!rightMatched[i])
          result.add((DataRow) combine(null, context.right.get(i)));
    return result;
  }
}
