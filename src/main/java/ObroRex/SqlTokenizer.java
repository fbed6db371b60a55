/*
 * Reads SQL text from left to right and keeps one token of lookahead. peek reads a token and holds
 * it, saving the position, line and line start from before it, and next hands that token over and
 * drops it. Line and column are updated as characters are consumed, so each token and each error
 * points to where the token began. mark and reset let a caller go back to before the held token.
 * In quoted strings and names, a doubled closing quote stands for one such character.
 */
package ObroRex;

/**
 * Splits SQL text into tokens: names (plain, [bracketed], "quoted"), 'strings' with '' inside,
 * numbers, {@code ?} and {@code @name} markers and symbols; skips -- and /* *&#47; comments.
 */
public class SqlTokenizer {
  private final String sql;
  /**
   * Index of the next unread character; line counts from 1, and lineStart is the index where the
   * current line begins, from which 1-based columns are derived.
   */
  private int pos;
  private int line = 1;
  private int lineStart;
  /**
   * The token peek read ahead, or null; the three fields below hold the state from before it, so
   * mark can point before it.
   */
  private Token peeked;
  private int peekedAt;
  private int peekedLine;
  private int peekedLineStart;

  public SqlTokenizer(String sql) {
    // A null text reads as empty, so the first token is END.
    this.sql = sql == null ? "" : sql;
  }

  /** The reading position, to come back to with {@link #reset(int[])}. */
  int[] mark() {
    // With a token held, pos is already past it, so the saved state from before it is returned;
    // resetting to it reads that token again.
    return peeked == null ? new int[] {pos, line, lineStart} : new int[] {peekedAt, peekedLine, peekedLineStart};
  }

  void reset(int[] mark) {
    pos = mark[0];
    line = mark[1];
    lineStart = mark[2];
    // Dropping the held token makes the next peek read from the restored position.
    peeked = null;
  }

  public Token peek() throws DataException {
    if (peeked == null) {
      // The state is saved before read moves pos past the token.
      peekedAt = pos;
      peekedLine = line;
      peekedLineStart = lineStart;
      peeked = read();
    }
    return peeked;
  }

  public Token next() throws DataException {
    Token t = peek();
    peeked = null;
    return t;
  }

  /** Consumes the keyword or symbol {@code word}; null expects the end of the text. */
  public Token expect(String word) throws DataException {
    Token t = next();
    // With null, only an END token passes; otherwise Token.is decides the match.
    if (word == null ? t.kind != Token.Kind.END : !t.is(word))
      throw error(t, word == null ? "the end of the statement" : word);
    return t;
  }

  /** Consumes the next token when it is {@code word}. */
  public boolean accept(String word) throws DataException {
    if (!peek().is(word))
      return false;
    next();
    return true;
  }

  /** A syntax error at token {@code t}, saying what was expected there. */
  public DataException error(Token t, String expected) {
    return new DataException("Syntax error at line " + t.line + ", column " + t.column + ": found " + t
        + " where " + expected + " was expected.");
  }

  private Token read() throws DataException {
    skipSpace();
    int start = pos;
    // A token on the first character of its line gets column 1.
    int column = pos - lineStart + 1;
    if (pos >= sql.length())
      return new Token(Token.Kind.END, "", line, column);
    char c = sql.charAt(pos);
    if (c == '\'') {
      StringBuilder sb = new StringBuilder();
      while (true) {
        // For 'it''s': the quote at 3 gives "it", the quote after it adds one quote and loops, the
        // quote at 6 gives "s", and the string is it's.
        int q = sql.indexOf('\'', ++pos);
        if (q < 0)
          throw new DataException("Syntax error at line " + line + ", column " + column + ": the string is not closed.");
        sb.append(sql, pos, q);
        pos = q + 1;
        if (pos < sql.length() && sql.charAt(pos) == '\'')
          sb.append('\'');
        else
          break;
      }
      // A string may span lines, so its newlines are counted afterwards to keep line and lineStart
      // right for later tokens.
      countLines(start);
      return new Token(Token.Kind.STRING, sb.toString(), line, column);
    }
    if (c == '[' || c == '"' || c == '`') {
      // Brackets close with ']'; double quotes and backticks close with the same character.
      char close = c == '[' ? ']' : c;
      StringBuilder sb = new StringBuilder();
      while (true) {
        int q = sql.indexOf(close, ++pos);
        if (q < 0)
          throw new DataException("Syntax error at line " + line + ", column " + column + ": the name is not closed.");
        sb.append(sql, pos, q);
        pos = q + 1;
        if (pos < sql.length() && sql.charAt(pos) == close)
          sb.append(close);
        else
          break;
      }
      return new Token(Token.Kind.QUOTED, sb.toString(), line, column);
    }
    // A dot starts a number only when a digit follows, so ".5" is a number while a lone "." falls
    // through to the symbols.
    if (Character.isDigit(c) || (c == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1)))) {
      while (pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.'))
        pos++;
      // An exponent is taken only when a digit follows e, E, e+ or e-; otherwise pos stays before
      // the e, so "1e" gives NUMBER "1" and then the name "e".
      if (pos < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
        int p = pos + 1;
        if (p < sql.length() && (sql.charAt(p) == '+' || sql.charAt(p) == '-'))
          p++;
        if (p < sql.length() && Character.isDigit(sql.charAt(p))) {
          pos = p;
          while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
            pos++;
        }
      }
      return new Token(Token.Kind.NUMBER, sql.substring(start, pos), line, column);
    }
    if (c == '?') {
      pos++;
      // A ? marker has null text, while an @name marker keeps the name without its @.
      return new Token(Token.Kind.PARAMETER, null, line, column);
    }
    if (c == '@' || isNameStart(c)) {
      pos++;
      while (pos < sql.length() && isNamePart(sql.charAt(pos)))
        pos++;
      if (c == '@')
        return new Token(Token.Kind.PARAMETER, sql.substring(start + 1, pos), line, column);
      return new Token(Token.Kind.IDENTIFIER, sql.substring(start, pos), line, column);
    }
    // Two-character operators are tried before single ones, so "<=" is one symbol and not "<" then
    // "=".
    if (pos + 1 < sql.length()) {
      String two = sql.substring(pos, pos + 2);
      if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||")) {
        pos += 2;
        return new Token(Token.Kind.SYMBOL, two, line, column);
      }
    }
    if ("(),.;*+-/%=<>{}".indexOf(c) >= 0) {
      pos++;
      return new Token(Token.Kind.SYMBOL, String.valueOf(c), line, column);
    }
    throw new DataException("Syntax error at line " + line + ", column " + column + ": unexpected character '" + c + "'.");
  }

  private static boolean isNameStart(char c) {
    // A leading digit is read as a number first, so digits may continue a name but never start
    // one.
    return Character.isLetter(c) || c == '_' || c == '#' || c == '$';
  }

  private static boolean isNamePart(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
  }

  private void skipSpace() {
    while (pos < sql.length()) {
      char c = sql.charAt(pos);
      // A newline moves line and lineStart here; other whitespace only advances.
      if (c == '\n') {
        line++;
        lineStart = ++pos;
      } else if (Character.isWhitespace(c)) {
        pos++;
      } else if (sql.startsWith("--", pos)) {
        // A -- comment stops before its newline, which the next pass counts.
        while (pos < sql.length() && sql.charAt(pos) != '\n')
          pos++;
      } else if (sql.startsWith("/*", pos)) {
        int end = sql.indexOf("*/", pos + 2);
        int start = pos;
        pos = end < 0 ? sql.length() : end + 2;
        countLines(start);
      } else {
        break;
      }
    }
  }

  private void countLines(int from) {
    // Each newline between from and pos adds a line and moves lineStart past it.
    for (int i = from; i < pos; i++)
      if (sql.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
  }
}
