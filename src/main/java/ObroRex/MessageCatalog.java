/*
 * Holds one shared table of Japanese translations keyed by the exact English message templates,
 * placeholders included. localize swaps in a translation only for the catalog named by
 * MessageHelper.CATALOG_NAME. create builds an exception through MessageHelper using this catalog.
 */
package ObroRex;

import java.util.Hashtable;

/**
 * Japanese translations of common messages.
 */
public class MessageCatalog implements MessageSource
{
  public static MessageCatalog INSTANCE = new MessageCatalog();

  protected MessageCatalog()
  {
    this.messages = new Hashtable<String, String>();

    messages.put("The field {0} is required to have a value in order to execute {1}.", "{1} を実行するには、フィールド {0} に値が設定されている必要があります。");
    messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
    messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");
    messages.put("At least one attribute matching {0} is required to call the operation {1}.", "操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");
  }

  @Override
  public String localize(String catalogName, String message)
  {
    String actual = message;

    // Other catalogs, and messages with no non-empty translation, come back unchanged; a template
    // that differs by even one character is not found.
    if(catalogName.equals(MessageHelper.CATALOG_NAME))
    {
      String translation = this.messages.get(message);

      if(!StringUtils.isEmpty(translation))
      {
        actual = translation;
      }
    }
    return actual;
  }

  public static ProcessingException create(String superCode, String tag, Object... args)
  {
    return MessageHelper.create(INSTANCE, superCode, tag, args);
  }

  private Hashtable<String, String> messages = null;
}
