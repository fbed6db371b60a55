package ObroRex;

/**
 * The PARTITION BY or ORDER BY list of a window call. Calls whose lists have the same text (and,
 * for ORDER BY, the same directions) share the partitions or the sort the first of them builds.
 */
public class WindowSpecNode extends ExpressionNode {
  WindowSpecNode(FilterNode[] nodes, boolean[] descending, int kind, EvaluationContext context) {
    super(nodes, descending, kind, context);
  }

  public String partitionKeyName() {
    // Only the list's text keys partitions, so directions do not matter here.
    return "PARTITION BY " + this;
  }

  public String orderKeyName() {
    // Directions are part of the key, so ORDER BY x and ORDER BY x DESC do not share a sort:
    // "[false]" and "[true]" differ.
    return "ORDER BY " + this + " " + java.util.Arrays.toString(descending);
  }
}
