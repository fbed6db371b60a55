package ObroRex;

/**
 * One token of SQL text, with where it starts.
 */
public class Token {
  /** Token kinds. */
  enum Kind { IDENTIFIER, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

  final Kind kind;
  private final String text;
  final int line;
  final int column;

  Token(Kind kind, String text, int line, int column) {
    this.kind = kind;
    this.text = text;
    this.line = line;
    this.column = column;
  }

  /** The text: a name without its quotes, a string's value, a symbol, or a parameter's name. */
  public String getText() {
    return text;
  }

  /** True for the keyword or symbol {@code word} (keywords ignore case; quoted names never match). */
  public boolean is(String word) {
    // Quoted names never match, so a quoted keyword such as "select" stays a name.
    return (kind == Kind.IDENTIFIER || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
  }

  public boolean isIdentifier() {
    return kind == Kind.IDENTIFIER || kind == Kind.QUOTED;
  }

  @Override
  public String toString() {
    // END has no useful text, so messages name the end of the statement instead.
    return kind == Kind.END ? "the end of the statement" : "'" + text + "'";
  }
}
