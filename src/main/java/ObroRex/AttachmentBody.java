package ObroRex;

import java.io.File;

/**
 * Represents an attachment
 */
public class AttachmentBody extends AbstractAttachment
{

	private String contentName = "";
	private String mimeType = "";
	private String targetDirectory = "";

    public AttachmentBody( boolean duplicate, HostDocument body )
    {
        super(duplicate, body);
    }

    /** Creates a new instance */
    public AttachmentBody() {
        // The default content is empty and every name is an empty string.
        this(EMPTY_CONTENT, "", "", "", "");
    }

    /**
     * Creates a new instance
     * 
     * @param newContent
     *            the content to add as an attachment
     * @param newFileName
     *            the file name
     * @param newMimeType
     *            the mime type
     * @param newContentName
     *            the content name
     * @param newDisplayName
     *            the display name
     */
    public AttachmentBody(byte[] newContent, String newFileName,
            String newMimeType, String newContentName, String newDisplayName) {
        this.setContent(newContent);
        this.setFileName(newFileName);
        this.setDisplayName(newDisplayName);
        this.setContentName(newContentName);
        this.setMimeType(newMimeType);
        this.setKind(2);
        this.setDisposition("attachment");
        // The file name is set a second time at the end. setFileName also sets the name, so the
        // order of these calls matters.
        setFileName(newFileName);
    }

    /**
     * Sets the binary value of the embedded file.
     * 
     * @param content
     *            the binary value of the embedded file.
     */
    public void setContent(byte[] content) {
        setData(content);
    }

    /**
     * Sets the name that should be associated with the attached content.
     * 
     * @param contentName
     *            the name to associate with this attachment.
     */
    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    @Override
    public void setFileName(String newFileName) {
        super.setFileName(newFileName);
        // The name is kept the same as the file name.
        this.setName(newFileName);
    }

    public String getRawContent() {
        return super.resolveContent();
    }

    @Override
    public String resolveContent() {
        // Only acts before the content is resolved. The local path is used when no file path was
        // set.
        if (!this.resolved) {
            String localPath = getLocalPath();

            if (this.filePath.length() == 0) {
            	this.filePath = localPath;
            }

            // copy the content into the target directory when one is set
            if (this.targetDirectory.length() > 0) {
                File copyFrom = new File(localPath);
                // The copy keeps the file's name in the target directory, and filePath then points
                // to the copy.
                File copyTo = new File(StringUtil.resolvePath(this.targetDirectory, new File(
                		this.filePath).getName()));
                FileUtils.copy(copyFrom, copyTo);
                this.filePath = copyTo.getAbsolutePath();
            }
        }

        return super.resolveContent();
    }

    /**
     * Sets the mime type of the content.
     * 
     * @param newMimeType
     *            to be associated with the content.
     */
    public void setMimeType(String newMimeType) {
        this.mimeType = newMimeType;
    }

    /**
     * Sets the display name that should be associated with the attachment.
     * 
     * @param newDisplayName
     *            the display name to associate with this attachment.
     */
    public void setDisplayName(String newDisplayName) {
        setDisplayText(newDisplayName);
    }

    public void setTargetDirectory(String newTargetDirectory) {
        this.targetDirectory = newTargetDirectory;
    }
}
