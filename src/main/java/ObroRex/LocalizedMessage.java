/*
 * Holds an error's final text with its code, flags and category, fixed once built; the private
 * constructor means instances come only from MessageBuilder. Each builder setter returns the
 * builder so calls chain, and build copies what was set, leaving empty text, zero code and flags
 * and the GENERAL category where nothing was.
 */
package ObroRex;

/**
 * The text of an error, translated and filled in, with its code, flags and area.
 */
public class LocalizedMessage {
  private final String text;
  private final int code;
  private final int flags;
  private final ErrorCategory category;

  private LocalizedMessage(String text, int code, int flags, ErrorCategory category) {
    this.text = text;
    this.code = code;
    this.flags = flags;
    this.category = category;
  }

  public String getText() {
    return text;
  }

  public int getCode() {
    return code;
  }

  public int getFlags() {
    return flags;
  }

  public ErrorCategory getCategory() {
    return category;
  }

  @Override
  public String toString() {
    return text;
  }

  /** Builds a LocalizedMessage. */
  public static class MessageBuilder {
    private String text = "";
    private int code;
    private int flags;
    private ErrorCategory category = ErrorCategory.GENERAL;

    /** The text of the key translated by the translator (none: as is), {0}, {1} ... filled. */
    public MessageBuilder withText(MessageTranslator translator, String key, Object... args) {
      // With no translator the key itself is the template; otherwise the key is translated into
      // MessageFormatter.defaultLanguage before the arguments fill its placeholders.
      String t = translator == null ? key : translator.translate(MessageFormatter.defaultLanguage, key);
      text = StringUtil.format(t, args);
      return this;
    }

    public MessageBuilder withCode(int code) {
      this.code = code;
      return this;
    }

    public MessageBuilder withFlags(int flags) {
      this.flags = flags;
      return this;
    }

    public MessageBuilder withCategory(ErrorCategory category) {
      this.category = category;
      return this;
    }

    public LocalizedMessage build() {
      return new LocalizedMessage(text, code, flags, category);
    }
  }
}
