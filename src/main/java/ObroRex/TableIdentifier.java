package ObroRex;

/**
 * A table's name read from text such as {@code [schema].[table]} or {@code schema.table}.
 */
public class TableIdentifier extends TableName {
  /** Builds a TableIdentifier. */
  public static class Builder extends TableName.Builder {
    Builder(String catalog, String schema, String name) {
      super(catalog, schema, name);
    }

    @Override
    public TableIdentifier build() {
      return new TableIdentifier(catalog, schema, name);
    }
  }

  TableIdentifier(String catalog, String schema, String name) {
    super(catalog, schema, name);
  }

  public static Builder of(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  /**
   * Reads up to three dot-separated parts, each plain, [bracketed] or "quoted"; text that is no
   * table name is an IllegalArgumentException.
   */
  public static Builder parse(String text) {
    try {
      SqlTokenizer t = new SqlTokenizer(text);
      String[] parts = new String[3];
      int n = 0;
      do {
        Token tok = t.next();
        // A fourth part, or any token that is not an identifier, is an error.
        if (!tok.isIdentifier() || n == 3)
          throw t.error(tok, "a table name");
        parts[n++] = tok.getText();
      } while (t.accept("."));
      // Text left after the last part fails here.
      t.expect(null);
      // Parts fill from the right: "a.b" gives schema a and name b, and "a.b.c" also gives catalog
      // a.
      return new Builder(n == 3 ? parts[0] : null, n >= 2 ? parts[n - 2] : null, parts[n - 1]);
    } catch (DataException e) {
      // The tokenizer's DataException comes out as IllegalArgumentException, keeping its message
      // and cause.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public String getFullName() {
    return toString();
  }

  /**
   * Null parts are left out and dots go only between written parts; e.g. schema s, name t with '['
   * and ']' gives [s].[t].
   */
  public String getQuotedName(char open, char close) {
    StringBuilder sb = new StringBuilder();
    for (String p : new String[] {getCatalog(), getSchema(), getName()})
      if (p != null)
        sb.append(sb.length() > 0 ? "." : "").append(open).append(p).append(close);
    return sb.toString();
  }
}
