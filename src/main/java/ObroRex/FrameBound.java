package ObroRex;

/**
 * A bound of a window frame: its kind and, for {@code n PRECEDING} or {@code n FOLLOWING}, n.
 */
public class FrameBound {
  private final FrameBoundKind kind;
  private final FilterNode offset;

  public FrameBound(FrameBoundKind kind, FilterNode offset) {
    this.kind = kind;
    this.offset = offset;
  }

  public FrameBoundKind getKind() {
    return kind;
  }

  public FilterNode getOffset() {
    return offset;
  }

  @Override
  public String toString() {
    // The offset, when set, comes before the kind, and underscores print as spaces:
    // UNBOUNDED_PRECEDING prints as "UNBOUNDED PRECEDING".
    return (offset != null ? offset + " " : "") + kind.name().replace("UNBOUNDED_", "UNBOUNDED ").replace('_', ' ');
  }
}
