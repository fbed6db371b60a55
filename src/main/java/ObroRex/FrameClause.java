package ObroRex;

/**
 * The frame of a window: {@code ROWS|RANGE start} or {@code ROWS|RANGE BETWEEN start AND end}
 * (end null in the first form).
 */
public class FrameClause {
  private final FrameUnit unit;
  private final FrameBound start;
  private final FrameBound end;

  public FrameClause(FrameUnit unit, FrameBound start, FrameBound end) {
    this.unit = unit;
    this.start = start;
    this.end = end;
  }

  public FrameUnit getUnit() {
    return unit;
  }

  public FrameBound getStart() {
    return start;
  }

  public FrameBound getEnd() {
    return end;
  }

  @Override
  public String toString() {
    // With no end this prints the one-bound form, such as "ROWS CURRENT ROW"; otherwise it prints
    // the BETWEEN form.
    return unit + (end == null ? " " + start : " BETWEEN " + start + " AND " + end);
  }
}
