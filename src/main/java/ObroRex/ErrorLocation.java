package ObroRex;

/**
 * The clause a query item belongs to, for marking items and keying their errors.
 */
public enum ErrorLocation {
  /**
   * The names double as error keys, so renaming a constant changes those keys.
   */
  SelectListItem, NoTableSelectListItem, Where
}
