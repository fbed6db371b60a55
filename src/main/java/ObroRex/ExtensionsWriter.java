/*
 * Serialises a list of extension elements into one tagged block. Each element writes into a
 * scratch writer, the whole block is wrapped with the tag set in the constructor, and the bytes
 * are then copied to the caller's writer.
 */
package ObroRex;

class ExtensionsWriter extends ElementBase {
    public ExtensionsWriter() {
        super.tag = 48;
    }

    @Override
    public void writeExtensions(XmlWriter output) throws PacketException {
        XmlWriter content = new XmlWriter();

        for(int i = 0; i < super.elements.size(); ++i) {
            if (super.elements.get(i) instanceof ExtensionElement) {
                ((ExtensionElement)super.elements.get(i)).write(content);
            } else {
                // The check runs before anything reaches output, so a mismatched element leaves
                // the caller's writer untouched.
                throw new PacketException(222, "Type validation error in Extensions.");
            }
        }

        content.wrap(super.tag);
        output.write(content.toByteArray());
    }

    @Override
    protected ElementType createElement() {
        return new ExtensionElement();
    }
}
