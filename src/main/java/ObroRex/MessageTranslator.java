package ObroRex;

/**
 * Translates a message text into a language; a request's error handler is one.
 */
public interface MessageTranslator {
  /**
   * languageKey is the target language, such as MessageFormatter.defaultLanguage.
   */
  String translate(String languageKey, String message);
}
