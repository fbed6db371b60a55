package ObroRex;

import java.util.ArrayList;

/**
 * Splits a Projects view filter into tokens: a "-" that starts a term (NEGATION), words and quoted
 * texts with their quotes (STRING), ":" (COLON), "," (DELIMITER) and &gt;, &gt;=, &lt;, &lt;=
 * (OPERATOR). A word runs to a blank, ":", "," or quote, so 1..5 and @today-7 are one STRING.
 */
public class FilterTokenizer {
  private final String filter;

  public FilterTokenizer(String filter) {
    // A null filter is read as empty and gives no tokens.
    this.filter = filter == null ? "" : filter;
  }

  public ArrayList<TypedName> tokenize() throws DataException {
    ArrayList<TypedName> tokens = new ArrayList<TypedName>();
    int i = 0;
    int n = filter.length();
    // A "-" is a NEGATION only at the start or after a blank; in "label:-x" the "-" follows a
    // colon, so "-x" is one STRING.
    boolean termStart = true;
    while (i < n) {
      char c = filter.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
        termStart = true;
        continue;
      }
      int start = i;
      if (c == '-' && termStart) {
        tokens.add(new TypedName(TokenType.NEGATION, "-"));
        i++;
      } else if (c == ':') {
        tokens.add(new TypedName(TokenType.COLON, ":"));
        i++;
      } else if (c == ',') {
        tokens.add(new TypedName(TokenType.DELIMITER, ","));
        i++;
      } else if (c == '<' || c == '>') {
        // ">=5" gives OPERATOR ">=" then STRING "5". A word does not stop at "<" or ">", so "a<b"
        // is one STRING.
        i += i + 1 < n && filter.charAt(i + 1) == '=' ? 2 : 1;
        tokens.add(new TypedName(TokenType.OPERATOR, filter.substring(start, i)));
      } else if (c == '"' || c == '\'') {
        // Only the same quote character closes the text, so "it's" in double quotes is one token,
        // and the token keeps its quotes.
        int end = filter.indexOf(c, i + 1);
        if (end < 0) {
          throw new DataException("Incorrect filter syntax: a quote is not closed. Filter: '" + filter + "'.");
        }
        i = end + 1;
        tokens.add(new TypedName(TokenType.STRING, filter.substring(start, i)));
      } else {
        // A word stops at ":", ",", a quote or a blank, so "@today-7" and "1..5" each stay one
        // token.
        while (i < n && ":,\"'".indexOf(filter.charAt(i)) < 0 && !Character.isWhitespace(filter.charAt(i))) {
          i++;
        }
        tokens.add(new TypedName(TokenType.STRING, filter.substring(start, i)));
      }
      // After any token "-" no longer negates, so "--x" gives NEGATION and then STRING "-x".
      termStart = false;
    }
    return tokens;
  }
}
