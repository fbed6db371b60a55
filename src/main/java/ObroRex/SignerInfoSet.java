package ObroRex;

/**
 * Encodes its items as one constructed element with tag 0x31, which is the DER SET tag.
 */
class SignerInfoSet
        extends AttributeValueCollection {
    /**
     * Default constructor.
     */
    public SignerInfoSet() {
        // Assign default tag value.
        tagValue = 0x31;
    }


    /**
     * Encodes set information to a data buffer.
     *
     * @param buffer data buffer to store information.
     * @throws PacketException
     */
    @Override
    public void encode(EncodingBuffer buffer)
            throws PacketException {
        // Create a receiving buffer.
        EncodingBuffer encodedBuffer = new EncodingBuffer();

        // Traverse all data in the collection.
        for (int i = 0;
             i < items.size();
             i++) {
            // Every item must be a SignerInfo; one item of another type aborts the whole
            // encode with code 222.
            if (!(items.get(i) instanceof SignerInfo)) {
                throw new PacketException(222, "Type validation error in SignerInfos.");
            }
            // Encode data object.
            ((SignerInfo) items.get(i)).encode(encodedBuffer);
        }

        // Set tag information.
        encodedBuffer.setTag(tagValue);

        // Combine encoded data.
        buffer.append(encodedBuffer.toBytes());
    }


    /**
     * Creates new empty data object.
     *
     * @return newly created data object.
     */
    @Override
    protected EncodableObject createItem() {
        // Element factory used when decoding, matching the type check in encode.
        return new SignerInfo();
    }
}
