/*
 * Field with a fixed width of 4 that writes its byte data to a packet writer using that width.
 */
package ObroRex;

class BinaryField extends FieldBase {
    public BinaryField() {
        width = 4;
    }

    public BinaryField(byte[] data) {
        width = 4;
        this.data = data;
    }

    @Override
    public void write(PacketWriter writer) throws PacketException {
        writer.writeBytes(data, width);
    }
}
