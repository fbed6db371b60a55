package ObroRex;

/**
 * Writes syntax nodes and statements as SQL text. The default instance quotes names as
 * {@code [name]}; one created for a dialect asks the dialect first ({@code checkExpression}) and
 * escapes names with its {@code quote}.
 */
public class ExpressionFormatter {
  /**
   * Shared by every caller of getInstance, so setQuoteOptions on it changes formatting for all of
   * them.
   */
  private static final ExpressionFormatter DEFAULT = new ExpressionFormatter(null);

  private final SqlDialect dialect;
  private QuoteOptions quoteOptions = new QuoteOptions("[%s]", "@{0}", true);

  ExpressionFormatter(SqlDialect dialect) {
    this.dialect = dialect;
  }

  public static ExpressionFormatter getInstance() {
    return DEFAULT;
  }

  public static ExpressionFormatter create(SqlDialect dialect) {
    return new ExpressionFormatter(dialect);
  }

  public void setQuoteOptions(QuoteOptions quoteOptions) {
    this.quoteOptions = quoteOptions;
  }

  /** A node, a statement, or a list or array of nodes (comma-separated). */
  public String format(Object item) {
    StringBuilder sb = new StringBuilder();
    if (item instanceof SqlStatement)
      ((SqlStatement) item).format(this, sb);
    else if (item instanceof FilterNode)
      append((FilterNode) item, sb);
    else if (item instanceof Object[] || item instanceof Iterable) {
      // Elements are formatted one by one, nested lists included. A separator goes in only once
      // something has been written, so {"a","b"} gives "a, b".
      Iterable<?> items = item instanceof Object[] ? java.util.Arrays.asList((Object[]) item) : (Iterable<?>) item;
      for (Object o : items)
        sb.append(sb.length() > 0 ? ", " : "").append(format(o));
    } else if (item instanceof SortItem)
      ((SortItem) item).format(this, sb);
    else
      sb.append(item);
    return sb.toString();
  }

  void append(FilterNode node, StringBuilder sb) {
    if (dialect != null) {
      try {
        // Text from the dialect wins over the node's own formatting. Null falls back to the node.
        String text = dialect.checkExpression(node);
        if (text != null) {
          sb.append(text);
          return;
        }
      } catch (Exception e) {
        // Wrapped unchecked because format and append declare no checked exceptions.
        throw new IllegalStateException(e);
      }
    }
    node.format(this, sb);
  }

  String parameter(String name) {
    return quoteOptions.formatParameter(name);
  }

  /** A name, escaped and quoted. */
  String identifier(String name) {
    String[] q = quoteOptions.getQuoteTokens();
    // Each occurrence of the second quote token in the name is doubled. If that token is "]",
    // "a]b" becomes "a]]b". An empty token leaves the name as it is.
    String escaped = dialect != null ? dialect.quote(name, q[0], q[1])
        : q[1].isEmpty() ? name : name.replace(q[1], q[1] + q[1]);
    return quoteOptions.format(escaped);
  }
}
