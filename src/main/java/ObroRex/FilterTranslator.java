package ObroRex;

import java.util.Map;

/**
 * Turns the criteria of a statement into the arguments of its request.
 */
public interface FilterTranslator {
  /** The arguments pushed, by name, as request literals. */
  Map<String, String> getQueryParameters();

  /** Further arguments the request takes, by name. */
  Map<String, String> getExtraParameters();
}
