package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The search form of GitHubQueryBuilder: its terms as search entries, its ranges, and the query
 * text built from both.
 */
public class SearchQueryTranslator extends GitHubQueryBuilder {
  public SearchQueryTranslator(ConnectionContext context, ContextConfig config) throws DataException {
    super(context, config);
  }

  /** The terms the criteria gave. */
  public ArrayList<SearchFilterEntry> getFilters() {
    // A fresh list each call, so callers may change it freely; empty when there are no terms.
    return getTerms() == null ? new ArrayList<SearchFilterEntry>() : new ArrayList<SearchFilterEntry>(getTerms());
  }

  /** The ranges the criteria gave, by qualifier. */
  public Hashtable<String, RangeCondition> getSearchTerms() {
    return getRangeTerms();
  }

  /** The search text of the entries and ranges, such as {@code repo:"o/r" is:issue stars:1..5}. */
  public static String buildQuery(ArrayList<SearchFilterEntry> filters, Hashtable<String, RangeCondition> ranges) {
    ArrayList<FilterTerm> terms = new ArrayList<FilterTerm>();
    for (SearchFilterEntry e : filters) {
      // Entries already FilterTerms are reused as-is. Others are rebuilt from their name, value,
      // operator and column, so their comparison is not carried over. Order is kept.
      terms.add(e instanceof FilterTerm ? (FilterTerm) e : new FilterTerm(e.getName(), e.getValue(), e.getOperator(), e.getMetadata()));
    }
    return buildQueryString(terms, ranges);
  }
}
