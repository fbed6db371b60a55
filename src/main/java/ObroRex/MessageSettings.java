/*
 * Keeps the option groups behind message signing and encryption, and forwards most setters to one
 * or two of them. The groups are content, header, signing and signature options, an encryption
 * document, and validation options. The constructor fills defaults, enables several groups and
 * then calls reset, which clears certificates and sets the encryption type back to 0. The RNIF
 * version decides whether payload reads come from the raw bytes or from the encryption document.
 * handleConfig answers the PrependMessageWithCRLF setting itself and passes every other setting to
 * the base class.
 */
package ObroRex;

import java.util.Vector;

public class MessageSettings extends BaseConnection {
    private SigningOptions signingOptions = null;
    private HeaderOptions headerOptions = null;
    private ContentOptions contentOptions = null;
    private SignatureOptions signatureOptions = null;
    private HostDocument encryptionOptions = null;
    private ValidationOptions validationOptions = null;
    private ValidationOptions decryptionOptions = null;
    private byte[] defaultBytes;
    private int encryptionType;
    private String senderId;
    private String outputDirectory;
    private String keyName;
    /**
     * Read and written through the PrependMessageWithCRLF setting in handleConfig, not through a
     * direct accessor.
     */
    private boolean signed;
    private boolean prependedMessage;
    private int rnifVersion;
    private byte[] rawPayload;
    private boolean includeHeader;
    private boolean compressPayload;
    private boolean encryptPayload;
    private String lastMessage;

    public MessageSettings(Object owner) {
        super(owner);
        this.defaultBytes = emptyBytes;
        // Overwritten with 0 by the reset call at the end of the constructor, whose first step is
        // setEncryptionType(0).
        this.encryptionType = 2;
        this.senderId = "";
        this.outputDirectory = "";
        this.keyName = "";
        this.signed = false;
        this.prependedMessage = false;
        // Only 0 and 1 pass checkRnifVersion; this default of 1 makes payload reads go through the
        // encryption document.
        this.rnifVersion = 1;
        this.rawPayload = emptyBytes;
        this.includeHeader = true;
        this.compressPayload = false;
        this.encryptPayload = false;
        this.lastMessage = "";
        this.contentOptions = new ContentOptions(owner);
        this.headerOptions = new HeaderOptions(owner);
        this.signingOptions = new SigningOptions(owner);
        this.signatureOptions = new SignatureOptions(null, owner);
        // Signature options start with defaults enabled and a sha-256 digest, which
        // setDigestAlgorithm can replace later.
        this.signatureOptions.setUseDefaults(true);
        this.signatureOptions.setDigestAlgorithm("sha-256");
        this.encryptionOptions = new HostDocument(null, owner);
        this.encryptionOptions.setEnabled(true);
        this.validationOptions = new ValidationOptions(owner);
        this.validationOptions.setEnabled(true);

        // Any exception from reset is swallowed, so construction still succeeds with whatever
        // state the resets reached.
        try {
            this.reset();
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns the content options' certificate vector, the same one reset empties.
     */
    public Vector getCertificateList() {
        return this.contentOptions.getCertificates();
    }

    public boolean isSigned() {
        return this.signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * Reports the signing options' enabled flag; setSignatureEnabled and the signed field do not
     * affect it.
     */
    public boolean isEncrypted() {
        return this.signingOptions.isEnabled();
    }

    /**
     * Touches only the signing, content and header groups; the signature, encryption and
     * validation options keep their own flags.
     */
    public void setAllSubOptions(boolean enabled) {
        this.signingOptions.setEnabled(enabled);
        this.contentOptions.setEnabled(enabled);
        this.headerOptions.setEnabled(enabled);
    }

    /**
     * Throws PacketException for any version outside 0 to 1 before returning it, so both payload
     * getters fail on a bad value.
     */
    private int validateRnifVersion() {
        this.checkRnifVersion();
        return this.rnifVersion;
    }

    public boolean isCompressPayload() {
        return this.compressPayload;
    }

    public void setCompressPayload(boolean compressPayload) {
        this.compressPayload = compressPayload;
    }

    public boolean isEncryptPayload() {
        return this.encryptPayload;
    }

    public void setEncryptPayload(boolean encryptPayload) {
        this.encryptPayload = encryptPayload;
    }

    public String getSignatureAlias() {
        return this.signatureOptions.getAlias();
    }

    public boolean isSignatureEnabled() {
        return this.signatureOptions.isEnabled();
    }

    public void setSignatureEnabled(boolean enabled) {
        this.signatureOptions.setEnabled(enabled);
    }

    /**
     * A null field falls back to the shared empty array, so callers never receive null.
     */
    public byte[] getDefaultBytes() {
        return this.defaultBytes != null ? this.defaultBytes : emptyBytes;
    }

    /**
     * All header getters read the content options. Of the header setters, sender and timestamp
     * write only the header options, while receiver and message-id write both groups.
     */
    public String getHeaderReceiver() {
        return this.contentOptions.getReceiver();
    }

    public String getHeaderSender() {
        return this.contentOptions.getSender();
    }

    public String getHeaderAlias() {
        return this.contentOptions.getAlias();
    }

    public String getHeaderName() {
        return this.contentOptions.getName();
    }

    public String getHeaderSubject() {
        return this.contentOptions.getSubject();
    }

    public String getHeaderTimestamp() {
        return this.contentOptions.getTimestamp();
    }

    public String getHeaderMessageId() {
        return this.contentOptions.getMessageId();
    }

    public String getHeaderDigest() {
        return this.contentOptions.getDigest();
    }

    /**
     * Version 0 returns the raw payload field and version 1 the encryption document's bytes; with
     * the default of 1, the document is used.
     */
    public byte[] getPayloadBytes() throws PacketException {
        return this.validateRnifVersion() == 0 ? this.rawPayload : this.encryptionOptions.getBytes();
    }

    /**
     * Version 1 returns the document's text and version 0 an empty string.
     */
    public String getPayloadText() {
        return this.validateRnifVersion() == 1 ? this.encryptionOptions.getText() : "";
    }

    /**
     * Writes the same value to both the header and the signing options so the two stay in step.
     */
    public void setDefaultHeader(String value) throws PacketException {
        this.headerOptions.setDefaultHeader(value);
        this.signingOptions.setDefaultHeader(value);
    }

    /**
     * Content type likewise goes to both the header and the content options.
     */
    public void setContentType(String value) throws PacketException {
        this.headerOptions.setContentType(value);
        this.contentOptions.setContentType(value);
    }

    public void setContentCharset(String value) throws PacketException {
        this.contentOptions.setCharset(value);
    }

    public void setContentEncoding(String value) throws PacketException {
        this.contentOptions.setEncoding(value);
    }

    public void setContentId(String value) throws PacketException {
        this.contentOptions.setContentId(value);
    }

    public void setHeaderSender(String value) throws PacketException {
        this.headerOptions.setSender(value);
    }

    public void setHeaderReceiver(String value) throws PacketException {
        this.headerOptions.setReceiver(value);
        this.contentOptions.setReceiver(value);
    }

    public void setContentLocation(String value) throws PacketException {
        this.contentOptions.setLocation(value);
    }

    public void setHeaderTimestamp(String value) throws PacketException {
        this.headerOptions.setTimestamp(value);
    }

    public void setHeaderMessageId(String value) throws PacketException {
        this.headerOptions.setMessageId(value);
        this.contentOptions.setMessageId(value);
    }

    public void setHeaderEnabled(boolean enabled) throws PacketException {
        this.headerOptions.setHeaderEnabled(enabled);
    }

    /**
     * A null or empty template is ignored, leaving the current one in place; a non-empty one is
     * passed on with true as the second argument.
     */
    public void setContentTemplate(String value) throws PacketException {
        if (!NullCheck.isNullOrEmpty(value)) {
            this.contentOptions.setTemplate(value, true);
        }

    }

    public void setContentCompressed(boolean enabled) throws PacketException {
        this.contentOptions.setCompressed(enabled);
    }

    public void setContentFormat(String value) throws PacketException {
        this.contentOptions.setFormat(value);
    }

    public void setContentSchema(String value) throws PacketException {
        this.contentOptions.setSchema(value);
    }

    public void setContentVersion(String value) throws PacketException {
        this.contentOptions.setVersion(value);
    }

    public void setContentBoundary(String value) throws PacketException {
        this.contentOptions.setBoundary(value);
    }

    public void setContentChunked(boolean enabled) throws PacketException {
        this.contentOptions.setChunked(enabled);
    }

    public void setContentDisposition(String value) throws PacketException {
        this.contentOptions.setDisposition(value);
    }

    public void setContentMediaType(String value) throws PacketException {
        this.contentOptions.setMediaType(value);
    }

    public void setContentCharacterSet(String value) throws PacketException {
        this.contentOptions.setCharacterSet(value);
    }

    public void setContentLanguage(String value) throws PacketException {
        this.contentOptions.setLanguage(value);
    }

    public void setContentIncluded(boolean enabled) throws PacketException {
        this.contentOptions.setIncluded(enabled);
    }

    public void setContentHeader(String value) throws PacketException {
        this.contentOptions.setHeader(value);
    }

    public void setContentFooter(String value) throws PacketException {
        this.contentOptions.setFooter(value);
    }

    public void setContentPrefix(String value) throws PacketException {
        this.contentOptions.setPrefix(value);
    }

    public void setContentSuffix(String value) throws PacketException {
        this.contentOptions.setSuffix(value);
    }

    public void setContentSeparator(String value) throws PacketException {
        this.contentOptions.setSeparator(value);
    }

    public void setContentTerminator(String value) throws PacketException {
        this.contentOptions.setTerminator(value);
    }

    /**
     * The mode goes to the content options as well as to the signing options.
     */
    public void setSigningOptions(int mode) throws PacketException {
        this.contentOptions.setMode(mode);
        this.signingOptions.setMode(mode);
    }

    public void setContentAuthor(String value) throws PacketException {
        this.contentOptions.setAuthor(value);
    }

    public void setContentTitle(String value) throws PacketException {
        this.contentOptions.setTitle(value);
    }

    public void setContentKeywords(String value) throws PacketException {
        this.contentOptions.setKeywords(value);
    }

    public void setContentComments(String value) throws PacketException {
        this.contentOptions.setComments(value);
    }

    public void setContentSubject(String value) throws PacketException {
        this.contentOptions.setSubject(value);
    }

    public void setContentCheckEnabled(boolean enabled) throws PacketException {
        this.contentOptions.setCheckEnabled(enabled);
    }

    public void setContentPriority(String value) throws PacketException {
        this.contentOptions.setPriority(value);
    }

    public void setContentOwner(String value) throws PacketException {
        this.contentOptions.setOwner(value);
    }

    public void setContentAccess(String value) throws PacketException {
        this.contentOptions.setAccess(value);
    }

    public void setContentStatus(String value) throws PacketException {
        this.contentOptions.setStatus(value);
    }

    public void setContentLabel(String value) throws PacketException {
        this.contentOptions.setLabel(value);
    }

    public void setContentTag(String value) throws PacketException {
        this.contentOptions.setTag(value);
    }

    public String getContentText() {
        return this.contentOptions.getText();
    }

    /**
     * The message name is written to both the header and the content options.
     */
    public void setMessageName(String value) {
        this.headerOptions.setMessageName(value);
        this.contentOptions.setMessageName(value);
    }

    public boolean isIncludeHeader() {
        return this.includeHeader;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    /**
     * Valid versions are 0 and 1; values such as 2 or -1 raise error 3004.
     */
    private void checkRnifVersion() throws PacketException {
        if (this.rnifVersion < 0 || this.rnifVersion >= 2) {
            throw new PacketException(3004, "Invalid RNIF version value.");
        }
    }

    @Override
    protected String handleConfig(PropertyMap setting) {
        // A query returns "true" or "false", and a set stores the boolean and returns an empty
        // string. Every other setting name is passed to the base class.
        if (setting.hasName("PrependMessageWithCRLF")) {
            if (setting.isQuery()) {
                return "" + this.prependedMessage;
            } else {
                this.prependedMessage = setting.getBoolean();
                return "";
            }
        } else {
            return super.handleConfig(setting);
        }
    }

    public void setOutputDirectory(String directory) {
        // A path ending in neither / nor \ gets a backslash appended, so out becomes out\; a path
        // already ending in either separator is kept as given.
        if (directory == null || !directory.endsWith("/") && !directory.endsWith("\\")) {
            this.outputDirectory = directory + "\\";
        } else {
            this.outputDirectory = directory;
        }

    }

    public String getOutputDirectory() {
        return this.outputDirectory;
    }

    /**
     * Order: the encryption type goes back to 0, then the encryption, validation and signature
     * groups reset. Next the three certificates are cleared, followed by the signing, header and
     * content groups and the content certificate list. Passing null never trips the private-key
     * check in setPrivateKeyCertificate.
     */
    public void reset() throws PacketException {
        this.setEncryptionType(0);
        this.encryptionOptions.reset();
        this.validationOptions.reset();
        this.signatureOptions.reset();
        this.setPrivateKeyCertificate(null);
        this.setEncryptionCertificate(null);
        this.setSigningCertificate(null);
        this.signingOptions.reset();
        this.headerOptions.reset();
        this.contentOptions.reset();
        this.contentOptions.getCertificates().clear();
        this.lastMessage = "";
    }

    /**
     * Replaces the whole signing certificate list with at most one entry; null leaves the list
     * empty.
     */
    public void setSigningCertificate(CertificateInfo certificate) throws PacketException {
        this.signatureOptions.getCertificates().clear();
        if (certificate != null) {
            this.signatureOptions.getCertificates().addElement(certificate);
        }

    }

    /**
     * Null is allowed and clears the key certificate, while a non-null certificate without a
     * private key is refused with error 10223.
     */
    public void setPrivateKeyCertificate(CertificateInfo certificate) throws PacketException {
        if (certificate != null && !certificate.hasPrivateKey()) {
            throw new PacketException(10223, "Certificate must have a private key.");
        } else {
            this.signatureOptions.setPrivateKeyCertificate(certificate);
        }
    }

    public void setEncryptionCertificate(CertificateInfo certificate) throws PacketException {
        this.signatureOptions.setEncryptionCertificate(certificate);
    }

    public void setDigestAlgorithm(String algorithm) {
        this.signatureOptions.setDigestAlgorithm(algorithm);
    }

    /**
     * Null or empty identities are skipped, with the same rule as setContentTemplate and
     * setHeaderName.
     */
    public void setSigningIdentity(String value) throws PacketException {
        if (!NullCheck.isNullOrEmpty(value)) {
            this.signingOptions.setIdentity(value, true);
        }

    }

    public void setSigningKeyPassword(String value) throws PacketException {
        this.signingOptions.setKeyPassword(value);
    }

    public void setSigningHashName(String value) throws PacketException {
        this.signingOptions.setHashName(value);
    }

    public void setHeaderName(String value) throws PacketException {
        if (!NullCheck.isNullOrEmpty(value)) {
            this.headerOptions.setName(value, true);
        }

    }

    public void setSenderId(String senderId) throws PacketException {
        this.senderId = senderId;
    }

    /**
     * Accepts 0, 1 and 2; a value such as 3 or -1 throws error 3004 and leaves the old type in
     * place.
     */
    public void setEncryptionType(int type) throws PacketException {
        if (type >= 0 && type < 3) {
            this.encryptionType = type;
        } else {
            throw new PacketException(3004, "Invalid encryption type value.");
        }
    }

    public void setSignatureAlias(String alias) throws PacketException {
        this.signatureOptions.setAlias(alias);
    }
}
