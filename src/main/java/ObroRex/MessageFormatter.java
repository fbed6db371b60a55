package ObroRex;

/**
 * Formats message texts: the text is first translated, then {0}, {1} ... are filled with the
 * arguments.
 */
public class MessageFormatter {
  /** The language the driver's texts are written in. */
  public static String defaultLanguage = "en";

  public static String format(MessageTranslator translator, String key, String[] args) {
    String text = translator == null ? key : translator.translate(defaultLanguage, key);
    // With null args, the translated text keeps its placeholders as they are.
    return args == null ? text : StringUtil.format(text, (Object[]) args);
  }
}
