package ObroRex;

import java.nio.charset.StandardCharsets;

/**
 * A DER string value (UTF8String, PrintableString, UTCTime, ...): its content as text.
 */
public class StringValue {
  private String value;

  public StringValue() {
  }

  public StringValue(String value) {
    this.value = value;
  }

  /**
   * Reads the content as UTF-8 for every string type; each call replaces the value.
   */
  public void decode(byte[] content) {
    value = new String(content, StandardCharsets.UTF_8);
  }

  public String getValue() {
    return value;
  }
}
