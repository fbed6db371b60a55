/*
 * Parses an optional OVER clause after a function call and keeps its partition expressions, sort
 * items and frame, so the call can become a window call. toString writes the clause back as SQL
 * text. read drives the parse and bound reads each frame bound. The parts must come in the order
 * PARTITION BY, then ORDER BY, then the frame.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * The OVER clause of a window call: PARTITION BY, ORDER BY and the frame (null when none). It reads
 * itself after a call: {@code [IGNORE NULLS] OVER ([PARTITION BY e, ...] [ORDER BY e [ASC|DESC],
 * ...] [ROWS|RANGE bound | BETWEEN bound AND bound])}.
 */
public class OverClause {
  private final List<FilterNode> partitionBy = new ArrayList<FilterNode>();
  private final List<SortItem> orderBy = new ArrayList<SortItem>();
  private FrameClause frame;

  public List<FilterNode> getPartitionBy() {
    return partitionBy;
  }

  public List<SortItem> getOrderBy() {
    return orderBy;
  }

  public FrameClause getFrame() {
    return frame;
  }

  /** The call as a window call when an OVER clause follows it, else the call itself. */
  static FunctionCallExpression read(SqlParser parser, SqlTokenizer t, FunctionCallExpression call) throws DataException {
    boolean ignoreNulls = false;
    // IGNORE NULLS is looked for only before OVER; when neither IGNORE nor OVER comes next, the
    // call is returned untouched as a plain call.
    if (t.accept("IGNORE")) {
      t.expect("NULLS");
      ignoreNulls = true;
    } else if (!t.peek().is("OVER")) {
      return call;
    }
    t.expect("OVER");
    t.expect("(");
    OverClause over = new OverClause();
    if (t.accept("PARTITION")) {
      t.expect("BY");
      do
        over.partitionBy.add(parser.expression());
      while (t.accept(","));
    }
    if (t.accept("ORDER")) {
      t.expect("BY");
      do {
        FilterNode e = parser.expression();
        // ASC is optional and is only looked for when DESC is absent, so a key with neither
        // keyword sorts ascending.
        boolean desc = t.accept("DESC");
        if (!desc)
          t.accept("ASC");
        over.orderBy.add(new SortItem(e, desc));
      } while (t.accept(","));
    }
    if (t.peek().is("ROWS") || t.peek().is("RANGE")) {
      // The unit is the frame keyword upper-cased, so rows, Rows and ROWS all map to the same
      // FrameUnit constant.
      FrameUnit unit = FrameUnit.valueOf(t.next().getText().toUpperCase());
      if (t.accept("BETWEEN")) {
        FrameBound start = bound(t);
        t.expect("AND");
        over.frame = new FrameClause(unit, start, bound(t));
      } else {
        // A single bound becomes the frame start with a null end, e.g. ROWS UNBOUNDED PRECEDING.
        over.frame = new FrameClause(unit, bound(t), null);
      }
    }
    t.expect(")");
    return new AggregateCallNode(call, over, ignoreNulls);
  }

  private static FrameBound bound(SqlTokenizer t) throws DataException {
    if (t.accept("UNBOUNDED")) {
      if (t.accept("PRECEDING"))
        return new FrameBound(FrameBoundKind.UNBOUNDED_PRECEDING, null);
      t.expect("FOLLOWING");
      return new FrameBound(FrameBoundKind.UNBOUNDED_FOLLOWING, null);
    }
    if (t.accept("CURRENT")) {
      t.expect("ROW");
      return new FrameBound(FrameBoundKind.CURRENT_ROW, null);
    }
    // Any other bound must be a number of rows followed by PRECEDING or FOLLOWING, e.g. 3
    // PRECEDING gives a PRECEDING bound with offset 3.
    Token n = t.next();
    if (n.kind != Token.Kind.NUMBER)
      throw t.error(n, "UNBOUNDED, CURRENT ROW or a number of rows");
    LiteralNode offset = LiteralNode.of(Literal.parseNumber(n.getText()));
    if (t.accept("PRECEDING"))
      return new FrameBound(FrameBoundKind.PRECEDING, offset);
    t.expect("FOLLOWING");
    return new FrameBound(FrameBoundKind.FOLLOWING, offset);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("OVER (");
    if (!partitionBy.isEmpty())
      sb.append("PARTITION BY ").append(ExpressionFormatter.getInstance().format(partitionBy));
    if (!orderBy.isEmpty()) {
      // A space separates ORDER BY from PARTITION BY only when a partition list was written.
      sb.append(partitionBy.isEmpty() ? "" : " ").append("ORDER BY ");
      for (int i = 0; i < orderBy.size(); i++)
        sb.append(i > 0 ? ", " : "").append(ExpressionFormatter.getInstance().format(orderBy.get(i)));
    }
    if (frame != null)
      sb.append(" ").append(frame);
    return sb.append(')').toString();
  }
}
