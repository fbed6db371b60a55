/*
 * Holds a message header's settings as named text values: each setter hands its value to the
 * inherited set under one fixed key, such as Sender or MessageId.
 */
package ObroRex;

/**
 * The header of a message: sender, receiver, time stamp, message id and names.
 */
class HeaderOptions extends BaseConnection {
  public HeaderOptions(Object owner) {
    super(owner);
  }

  public void setDefaultHeader(String value) {
    set("DefaultHeader", value);
  }

  public void setContentType(String value) {
    set("ContentType", value);
  }

  public void setSender(String value) {
    set("Sender", value);
  }

  public void setReceiver(String value) {
    set("Receiver", value);
  }

  public void setTimestamp(String value) {
    set("Timestamp", value);
  }

  public void setMessageId(String value) {
    set("MessageId", value);
  }

  /**
   * The flag is stored as the text "true" or "false", as String.valueOf gives for a boolean.
   */
  public void setHeaderEnabled(boolean enabled) {
    set("HeaderEnabled", String.valueOf(enabled));
  }

  public void setMessageName(String value) {
    set("MessageName", value);
  }

  public void setName(String value, boolean flag) {
    set("Name", value);
  }
}
