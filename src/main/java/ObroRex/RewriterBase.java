package ObroRex;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the engine's rewrites of a SELECT: each gives a new statement, or null to keep the
 * statement as it is.
 */
public abstract class RewriterBase {
  /**
   * Shared by every rewrite, so aliases stay distinct across statements and threads.
   */
  private static final AtomicLong ALIASES = new AtomicLong();
  private final RewriteContext context;

  protected RewriterBase(RewriteContext context) {
    this.context = context;
  }

  /** A rewrite working on a query state rather than a statement's context. */
  protected RewriterBase(QueryState state) {
    // With no context, rewrite passes null to expandSelectList.
    this.context = null;
  }

  /** The rewritten statement; the base keeps it as it is. */
  protected SqlStatement expandSelectList(RewriteContext context, ExecutionContext execution) throws Exception {
    return null;
  }

  /** What the rewrite answers itself instead of running a query; the base answers nothing. */
  protected QueryResult buildResult(QueryState state, Session session) throws Exception {
    return null;
  }

  /**
   * How the source serves a call: directly only COUNT, the one function the API evaluates; every
   * other call is computed by the engine. The driver's SQL reads no sub-tables.
   */
  protected static ColumnDescriptor resolveFunction(FunctionCallExpression call, QueryState state) {
    // Only COUNT, in any case, is marked as served by the source.
    return new ColumnDescriptor("COUNT".equalsIgnoreCase(call.getName()), null);
  }

  SqlStatement rewrite(ExecutionContext execution) throws Exception {
    return expandSelectList(context, execution);
  }

  protected String newAlias(String template) {
    return createAlias(template);
  }

  /** A name no other rewrite gives: the template with its trailing digits replaced by a counter. */
  protected static String createAlias(String template) {
    // Only trailing digits are stripped, and width is how many there were. For example, "T007"
    // with counter 12 gives "T012".
    String prefix = template.replaceAll("[0-9]+$", "");
    String digits = String.valueOf(ALIASES.incrementAndGet());
    int width = template.length() - prefix.length();
    StringBuilder sb = new StringBuilder(prefix);
    // Pads to the template's digit count. A longer counter is kept whole, so "T1" with counter 25
    // gives "T25", and a template with no digits gets the bare counter.
    for (int i = digits.length(); i < width; i++)
      sb.append('0');
    return sb.append(digits).toString();
  }

  /** {@code SELECT ... FROM (inner) alias}, its select list still empty. */
  protected SelectStatement wrapInNestedQuery(SelectStatement inner, String alias, Object options) {
    // The caller must fill the select list; only FROM is set.
    SelectStatement outer = new SelectStatement(null);
    outer.setFrom(TableReference.forQuery(inner).alias(alias).build());
    return outer;
  }
}
