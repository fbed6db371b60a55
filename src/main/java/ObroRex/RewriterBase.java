package ObroRex;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the engine's rewrites of a SELECT: each gives a new statement, or null to keep the
 * statement as it is.
 */
public abstract class RewriterBase {
  private static final AtomicLong ALIASES = new AtomicLong();
  private final RewriteContext context;

  protected RewriterBase(RewriteContext context) {
    this.context = context;
  }

  protected abstract SqlStatement expandSelectList(RewriteContext context, ExecutionContext execution) throws Exception;

  SqlStatement rewrite(ExecutionContext execution) throws Exception {
    return expandSelectList(context, execution);
  }

  /** A name no other rewrite gives: the template with its trailing digits replaced by a counter. */
  protected String newAlias(String template) {
    String prefix = template.replaceAll("[0-9]+$", "");
    String digits = String.valueOf(ALIASES.incrementAndGet());
    int width = template.length() - prefix.length();
    StringBuilder sb = new StringBuilder(prefix);
    for (int i = digits.length(); i < width; i++)
      sb.append('0');
    return sb.append(digits).toString();
  }

  /** {@code SELECT ... FROM (inner) alias}, its select list still empty. */
  protected SelectStatement wrapInNestedQuery(SelectStatement inner, String alias, Object options) {
    SelectStatement outer = new SelectStatement(null);
    outer.setFrom(TableReference.forQuery(inner).alias(alias).build());
    return outer;
  }
}
