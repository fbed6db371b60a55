package ObroRex;

import java.util.Locale;

/**
 * Builds exceptions from messages of the driver's catalog, translated by a MessageSource when
 * the JVM's language is Japanese (the language the catalog holds).
 */
public class MessageHelper {
  public static final String CATALOG_NAME = "ObroRex.Messages";

  /** An exception with the message (placeholders {0}, {1} ... filled), marked with its code. */
  public static ProcessingException create(MessageSource source, String superCode, String tag, Object... args) {
    // The source is only read when the JVM's language is Japanese. Otherwise the tag itself is the
    // text.
    String text = "ja".equals(Locale.getDefault().getLanguage()) ? source.localize(CATALOG_NAME, tag) : tag;
    String message = StringUtil.format(text, args);
    // A non-empty superCode is put in front, for example "[E1] text".
    return new DataException(StringUtil.isEmpty(superCode) ? message : "[" + superCode + "] " + message);
  }
}
