package ObroRex;

/**
 * An error's message and the area of the driver it comes from.
 */
public class ErrorMessage {
  private final ErrorCategory category;
  private final String text;

  public ErrorMessage(ErrorCategory category, String text) {
    this.category = category;
    this.text = text;
  }

  public ErrorCategory getCategory() {
    return category;
  }

  public String getText() {
    return text;
  }
}
