/*
 * Encodes and incrementally decodes one signer record as an ASN.1 constructed element. write
 * assembles, in order, the version, version-specific content, a sequence, an optional primary
 * extension block, an extra sequence, padding and an optional secondary extension block, then
 * wraps the result in the outer tag. read parses the same order and can resume: each field keeps a
 * complete flag, and read returns the current position whenever a field is still incomplete. A
 * later call with more bytes then continues where the last one stopped. Whether each extension
 * block is present is decided once, by peeking at the next tag.
 */
package ObroRex;

class SignerInfo extends Asn1Constructed
{
    // content
    Asn1Integer versionField = new Asn1Integer();

    // version 1
    Version1Content v1Content = new Version1Content();

    // version 3
    Version3Content v3Content = new Version3Content();

    SequenceElement sequenceField = new SequenceElement();
    PrimaryExtensions extensionsField = new PrimaryExtensions();
    Asn1Element extraField = new SequenceElement();
    PaddingElement padding = new PaddingElement();
    SecondaryExtensions extensionsSecondField = new SecondaryExtensions();

    /**
     * Static, so it affects every instance. When true, a version other than 1 or 3 aborts read;
     * when false, such a version is parsed with the version 1 layout.
     */
    public static boolean strictVersionCheck = true; 

    /**
     * These raw encodings are written only when the matching parsed field is absent. read fills
     * them from completed fields if they are still null.
     */
    public TaggedValue extensionsPrimary = null;
    public TaggedValue extensionsSecondary = null;

    /**
     * These flags record that presence was already decided, so a resumed read does not peek again
     * at a position past the tag.
     */
    private boolean firstExtensionChecked = false;
    private boolean secondExtensionChecked = false;

    //-------------------------------------------------------------------------
    public SignerInfo()
    {
        // Both extension fields start absent; read sets their presence by peeking, and write skips
        // a field that is absent.
        tag = 0x30;
        extensionsField.setPresent(false);
        extensionsSecondField.setPresent(false);

        extensionsField.tag = 0xA0;
        extensionsSecondField.tag = 0xA1;
    }

    //-------------------------------------------------------------------------
    @Override
    public void write(ByteWriter buf) throws PacketException
    {
        ByteWriter contentBuf = new ByteWriter();

        // write version
        versionField.write(contentBuf);

        // write version depended data
        if (versionField.value == 1)
	{
            // write content data
            v1Content.write(contentBuf);
        }
	else if (versionField.value == 3)
	{
            // Version 3 content is written under tag 0x80. A version other than 1 or 3 writes no
            // version-specific content at all.
            v3Content.tag = 0x80;
            v3Content.write(contentBuf);
        }

        sequenceField.write(contentBuf);

        if (extensionsField.isPresent())
        {
            extensionsField.setTag(0xA0);
            extensionsField.write(contentBuf);
        }
        else if (extensionsPrimary != null)
        {
            contentBuf.write(extensionsPrimary.getEncoded());
        }

        extraField.write(contentBuf);

        padding.write(contentBuf);

        if (extensionsSecondField.isPresent())
        {
            extensionsSecondField.setTag(0xA1);
            extensionsSecondField.write(contentBuf);
        }
        else if (extensionsSecondary != null)
        {
            contentBuf.write(extensionsSecondary.getEncoded());
        }

        // The content is built in its own buffer, so its full length is known before it is wrapped
        // in the outer tag.
        contentBuf.wrap(tag);

        buf.write(contentBuf.toByteArray());
    }

    //-------------------------------------------------------------------------
    @Override
    protected int read(byte[] buf, int pos)
    {
        if (!versionField.complete)
        {
            pos = versionField.parse(buf, pos);

            if (!versionField.complete)
                return pos;
        }

        if (versionField.value == 1)
	{
            if (!v1Content.complete)
            {
                pos = v1Content.parse(buf, pos);

                if (!v1Content.complete)
                    return pos;
            }
        }
	else if (versionField.value == 3)
        {
            if (!v3Content.complete)
            {
                pos = v3Content.parse(buf, pos);

                if (!v3Content.complete)
                    return pos;
            }
        }
	else
        {
            if (SignerInfo.strictVersionCheck)
                throw new PacketException(0x01BE, "not supported version number");
	    else
            {
                if (!v1Content.complete)
                {
                    pos = v1Content.parse(buf, pos);

                    if (!v1Content.complete)
                        return pos;
                }
            }
        }

        if (!sequenceField.complete)
        {
            pos = sequenceField.parse(buf, pos);

            if (!sequenceField.complete)
                return pos;
        }

        if (!firstExtensionChecked)
        {
            // With no byte left there is nothing to peek at. Returning without setting the flag
            // lets a later call with more data decide.
            if (pos >= buf.length)
                return pos;

            readFirstExtension(buf, pos);
        }

        if (extensionsField.isPresent() && !extensionsField.complete)
        {
            pos = extensionsField.parse(buf, pos);

            if (!extensionsField.complete)
                return pos;
        }

        if (!extraField.complete)
        {
            pos = extraField.parse(buf, pos);

            if (!extraField.complete)
                return pos;
        }

        if (!padding.complete)
        {
            pos = padding.parse(buf, pos);

            if (!padding.complete)
                return pos;
        }

        // The secondary block is looked for only when bytes remain after the padding; otherwise
        // finishRead runs with it absent.
        if (pos < buf.length)
        {
            if (!secondExtensionChecked)
                readSecondExtension(buf, pos);

            if (extensionsSecondField.isPresent() && !extensionsSecondField.complete)
            {
                pos = extensionsSecondField.parse(buf, pos);

                if (!extensionsSecondField.complete)
                    return pos;
            }
        }

        // Completed extension fields are copied into extensionsPrimary and extensionsSecondary
        // only after finishRead, and only when those are still null, so values set beforehand are
        // kept.
        pos = finishRead(buf, pos);

        if (extensionsField.isPresent() && extensionsField.complete)
        {
            if (extensionsPrimary == null)
            {
                extensionsPrimary = new TaggedValue(0xA0);
                extensionsPrimary.add(new RawValue(extensionsField.getContent()));
            }
        }

        if (extensionsSecondField.isPresent() && extensionsSecondField.complete)
        {
            if (extensionsSecondary == null)
            {
                extensionsSecondary = new TaggedValue(0xA1);
                extensionsSecondary.add(new RawValue(extensionsSecondField.getContent()));
            }
        }

        return pos;
    }

    //-------------------------------------------------------------------------
    protected void readFirstExtension(byte[] buf, int pos)
    {
        if (peekTag(buf, pos) == 0xA0)
            extensionsField.setPresent(true);
	else
            extensionsField.setPresent(false);

        firstExtensionChecked = true;
    }

    //-------------------------------------------------------------------------
    protected void readSecondExtension(byte[] buf, int pos)
    {
        // The mask accepts any tag with both the 0x80 and 0x20 bits set, so 0xA1, 0xA0 and 0xA3
        // all mark the block as present.
        if (((peekTag(buf, pos)) & 0xA0) == 0xA0)
            extensionsSecondField.setPresent(true);
	else
            extensionsSecondField.setPresent(false);

        secondExtensionChecked = true;
    }
}
