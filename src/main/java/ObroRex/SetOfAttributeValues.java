/*
 * Encodes a set-type collection of AttributeValue elements: each is encoded into a separate
 * buffer, which is finished with the type code and then copied into the outer buffer. Any other
 * element aborts with error 222 before anything is written.
 */
package ObroRex;

class SetOfAttributeValues extends AttributeValueCollection {
	public SetOfAttributeValues() {
		this.typeCode = 49;
	}

	@Override
	public void encode(EncodingBuffer buffer) throws PacketException {
		EncodingBuffer collBuffer = new EncodingBuffer();

		for (int i = 0; i < this.elements.size(); i++) {
			if ((this.elements.get(i) instanceof AttributeValue)) {
				((AttributeValue) this.elements.get(i)).encode(collBuffer);
			} else {
				throw new PacketException(222,
						"Type validation error in SetOfAttributeValues.");
			}
		}
		collBuffer.finish(this.typeCode);

		buffer.writeBytes(collBuffer.toBytes());
	}

	@Override
	protected AttributeValue newElement() {
		return new AttributeValue();
	}
}
