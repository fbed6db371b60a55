package ObroRex;

/**
 * Carries paging between a provider's reader and the executor that repeats its requests: the
 * reader sets the next page token, and the executor asks again while one is set.
 */
public interface PageProvider {
  /**
   * A size above zero marks paging by number; zero leaves paging by token.
   */
  void setPageSize(int pageSize);

  int getPageSize();

  /** The token of the next page; null or empty when the last page was read. */
  void setNextPage(String token);

  String getNextPage();
}
