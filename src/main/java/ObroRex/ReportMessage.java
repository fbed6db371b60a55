package ObroRex;

/**
 * The text of a replay report, built piece by piece.
 */
public class ReportMessage {
  /**
   * Set once by the builder; a message is never changed after build.
   */
  private final String text;

  private ReportMessage(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }

  /** Builds a ReportMessage from appended parts. */
  public static class MessageBuilder {
    private final StringBuilder text = new StringBuilder();

    /**
     * A null part appends "null", as StringBuilder does.
     */
    public MessageBuilder append(String part) {
      text.append(part);
      return this;
    }

    public ReportMessage build() {
      // Each build takes the text so far, so the builder can keep appending after it.
      return new ReportMessage(text.toString());
    }
  }
}
