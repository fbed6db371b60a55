package ObroRex;

/**
 * An error record of an area of the driver (the code is 0).
 */
public class ErrorMessage extends ErrorDetail {
  private final ErrorCategory category;

  public ErrorMessage(ErrorCategory category, String message) {
    // The code is always 0, so only the category tells these errors apart.
    super(0, message);
    this.category = category;
  }

  public ErrorCategory getCategory() {
    return category;
  }
}
