/*
 * Holds a message's content settings as named text values through the get and set that
 * BaseConnection supplies, plus a separate list of certificates kept in a field of its own. Each
 * accessor uses one fixed name, mostly its own name without the get or set prefix, so getSubject
 * and setSubject share "Subject". Boolean and int setters turn their argument into text before
 * storing it, so every stored setting goes in as a String.
 */
package ObroRex;

import java.util.Vector;

/**
 * The content of a message: its text settings, flags and certificates.
 */
class ContentOptions extends BaseConnection {
  /**
   * Final, so every call to getCertificates returns this same Vector; certificates are added to or
   * removed from it directly.
   */
  private final Vector<CertificateInfo> certificates = new Vector<CertificateInfo>();

  /**
   * The owner goes to BaseConnection as given.
   */
  public ContentOptions(Object owner) {
    super(owner);
  }

  /**
   * The live list, not a copy: changes made through it are what this object holds.
   */
  public Vector<CertificateInfo> getCertificates() {
    return certificates;
  }

  public String getReceiver() {
    return get("Receiver");
  }

  public String getSender() {
    return get("Sender");
  }

  public String getAlias() {
    return get("Alias");
  }

  /**
   * Reads "Name", which setMessageName does not write; that setter writes "MessageName".
   */
  public String getName() {
    return get("Name");
  }

  public String getSubject() {
    return get("Subject");
  }

  public String getTimestamp() {
    return get("Timestamp");
  }

  public String getMessageId() {
    return get("MessageId");
  }

  public String getDigest() {
    return get("Digest");
  }

  public String getText() {
    return get("Text");
  }

  public void setContentType(String value) {
    set("ContentType", value);
  }

  /**
   * Writes "Charset", a different name from the "CharacterSet" that setCharacterSet writes.
   */
  public void setCharset(String value) {
    set("Charset", value);
  }

  public void setEncoding(String value) {
    set("Encoding", value);
  }

  public void setContentId(String value) {
    set("ContentId", value);
  }

  public void setReceiver(String value) {
    set("Receiver", value);
  }

  public void setLocation(String value) {
    set("Location", value);
  }

  public void setMessageId(String value) {
    set("MessageId", value);
  }

  public void setFormat(String value) {
    set("Format", value);
  }

  public void setSchema(String value) {
    set("Schema", value);
  }

  public void setVersion(String value) {
    set("Version", value);
  }

  public void setBoundary(String value) {
    set("Boundary", value);
  }

  public void setDisposition(String value) {
    set("Disposition", value);
  }

  public void setMediaType(String value) {
    set("MediaType", value);
  }

  public void setCharacterSet(String value) {
    set("CharacterSet", value);
  }

  public void setLanguage(String value) {
    set("Language", value);
  }

  public void setHeader(String value) {
    set("Header", value);
  }

  public void setFooter(String value) {
    set("Footer", value);
  }

  public void setPrefix(String value) {
    set("Prefix", value);
  }

  public void setSuffix(String value) {
    set("Suffix", value);
  }

  public void setSeparator(String value) {
    set("Separator", value);
  }

  public void setTerminator(String value) {
    set("Terminator", value);
  }

  public void setAuthor(String value) {
    set("Author", value);
  }

  public void setTitle(String value) {
    set("Title", value);
  }

  public void setKeywords(String value) {
    set("Keywords", value);
  }

  public void setComments(String value) {
    set("Comments", value);
  }

  public void setSubject(String value) {
    set("Subject", value);
  }

  public void setPriority(String value) {
    set("Priority", value);
  }

  public void setOwner(String value) {
    set("Owner", value);
  }

  public void setAccess(String value) {
    set("Access", value);
  }

  public void setStatus(String value) {
    set("Status", value);
  }

  public void setLabel(String value) {
    set("Label", value);
  }

  public void setTag(String value) {
    set("Tag", value);
  }

  public void setMessageName(String value) {
    set("MessageName", value);
  }

  /**
   * Stored as "true" or "false" through String.valueOf; the other boolean setters below do the
   * same.
   */
  public void setCompressed(boolean value) {
    set("Compressed", String.valueOf(value));
  }

  public void setChunked(boolean value) {
    set("Chunked", String.valueOf(value));
  }

  public void setIncluded(boolean value) {
    set("Included", String.valueOf(value));
  }

  public void setCheckEnabled(boolean value) {
    set("CheckEnabled", String.valueOf(value));
  }

  public void setTemplate(String value, boolean flag) {
    set("Template", value);
  }

  /**
   * Stored as decimal text, for example 3 becomes "3" and -1 becomes "-1".
   */
  public void setMode(int mode) {
    set("Mode", String.valueOf(mode));
  }
}
