package ObroRex;

/**
 * The page provider of numbered pages (REST `page=N`), and a parser of integers in text.
 */
public class PageNumberProvider implements PageProvider {
  private int pageSize;
  private String nextPage;

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setNextPage(String token) {
    this.nextPage = token;
  }

  public String getNextPage() {
    return nextPage;
  }

  /**
   * Reads an optionally signed integer from text at pos[0], skipping leading blanks, and leaves
   * pos[0] after its last digit.
   */
  public static int parseInt(String text, int[] pos) throws DataException {
    int i = pos[0];
    int n = text == null ? 0 : text.length();
    // Blanks are skipped only before the sign, so " -12" parses but " - 12" fails.
    while (i < n && Character.isWhitespace(text.charAt(i))) {
      i++;
    }
    int start = i;
    if (i < n && (text.charAt(i) == '-' || text.charAt(i) == '+')) {
      i++;
    }
    int digits = i;
    while (i < n && Character.isDigit(text.charAt(i))) {
      i++;
    }
    // A sign with no digits, or no digits at all, throws here.
    if (i == digits) {
      throw new DataException("'" + text + "' is not a valid integer.");
    }
    try {
      int value = Integer.parseInt(text.substring(start, i));
      // pos moves only on success; after an error it keeps its starting value.
      pos[0] = i;
      return value;
    } catch (NumberFormatException e) {
      // Digits past the int range, such as 2147483648, end up here.
      throw new DataException("'" + text + "' is out of the integer range.");
    }
  }
}
