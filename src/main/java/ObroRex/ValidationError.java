package ObroRex;

/**
 * A part of a statement a request cannot take (the engine evaluates it instead), or a message
 * about one, with the clause it belongs to.
 */
public class ValidationError {
  /**
   * Each constructor sets one of item and message and leaves the other null.
   */
  private final Object item;
  private final String message;
  private final ErrorLocation location;

  public ValidationError(QueryItem item, ErrorLocation location) {
    this.item = item;
    this.message = null;
    this.location = location;
  }

  public ValidationError(String message, ErrorLocation location) {
    this.item = null;
    this.message = message;
    this.location = location;
  }

  /** The statement part not taken, or null. */
  public Object getItem() {
    return item;
  }

  public String getMessage() {
    // Falls back to the item's text, which is "null" when neither is set.
    return message != null ? message : String.valueOf(item);
  }

  public ErrorLocation getLocation() {
    return location;
  }
}
