package ObroRex;

/**
 * A file part of a message: its content, the file it comes from, its names and disposition. The
 * content resolves once to the path of the file that holds it.
 */
abstract class AbstractAttachment {
  protected static final byte[] EMPTY_CONTENT = new byte[0];
  protected boolean resolved;
  protected String filePath = "";
  /**
   * Starts as the shared empty array rather than null; EMPTY_CONTENT is shared by every instance,
   * so it must not be written into.
   */
  private byte[] data = EMPTY_CONTENT;
  private String fileName = "";
  private String name = "";
  private String displayText = "";
  private String disposition = "";
  private int kind;

  protected AbstractAttachment() {
  }

  /** The attachment of a message part's bytes, copied when {@code duplicate} is set. */
  protected AbstractAttachment(boolean duplicate, HostDocument body) {
    // Cloning gives the attachment its own array; without duplicate it keeps whatever array
    // getBytes returns.
    setData(duplicate ? body.getBytes().clone() : body.getBytes());
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setDisposition(String disposition) {
    this.disposition = disposition;
  }

  public void setDisplayText(String displayText) {
    this.displayText = displayText;
  }

  /** The local file of the attachment: its file name. */
  public String getLocalPath() {
    return fileName;
  }

  /** The path of the file holding the content: the file path, else the local file; resolved once. */
  public String resolveContent() {
    // After the first call a later setFileName no longer changes the result; an empty filePath
    // falls back to the local path.
    if (!resolved) {
      if (filePath.length() == 0) {
        filePath = getLocalPath();
      }
      resolved = true;
    }
    return filePath;
  }
}
