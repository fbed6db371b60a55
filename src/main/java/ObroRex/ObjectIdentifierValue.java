/*
 * Holds a BER object identifier with tag 6. writeTo hands the dotted string to the writer, and
 * parseValue decodes the content octets into subidentifiers and joins them with dots. Decoding
 * reads base-128 groups whose high bit marks continuation, then splits the first group into the
 * first two arcs.
 */
package ObroRex;

class ObjectIdentifierValue extends BerValue {
    String oid;

    public ObjectIdentifierValue() {
        this.tag = 6;
    }

    @Override
    public void writeTo(BerWriter writer) throws DecodingException {
        writer.writeOid(this.oid, this.tag);
    }

    @Override
    protected void parseValue() {
        int[] subIds = this.decodeSubIds();
        this.oid = formatOid(subIds);
    }

    private int[] decodeSubIds() throws DecodingException {
        // Slot 0 is kept free for the first arc, so decoded groups are stored from index 1 and
        // count starts at 1.
        int[] buffer = new int[255];
        int count = 1;
        if (this.length == 0) {
            throw new DecodingException(446, "Error decoding.");
        } else {
            int offset = 0;

            for(int consumed = 0; consumed < this.length; ++count) {
                int value = 0;

                int octet;
                do {
                    octet = this.data[offset++] & 255;
                    // The mask covers the top seven bits; if any is set, the next 7-bit shift
                    // would overflow an int, so decoding stops.
                    if ((value & -33554432) != 0) {
                        throw new DecodingException(446, "Error decoding: subidentifier too loong.");
                    }

                    value <<= 7;
                    // Clearing bit 7 drops the continuation flag and keeps seven data bits; octets
                    // 0x86 0x48 give (6 << 7) + 72 = 840.
                    value += octet & -129;
                    ++consumed;
                } while((octet & 128) != 0);

                if (count == 255) {
                    throw new DecodingException(446, "Error decoding: MaxObjID value (255) has been reached.");
                }

                buffer[count] = value;
            }

            int[] subIds = new int[count];
            System.arraycopy(buffer, 0, subIds, 0, count);
            // the first subidentifier holds the first two arcs
            int first = subIds[1];
            // The first arc is capped at 2, so a first group of 43 gives arcs 1 and 3, and a group
            // of 100 gives 2 and 20.
            subIds[0] = Math.min(first / 40, 2);
            subIds[1] = first - 40 * subIds[0];
            return subIds;
        }
    }

    private static String formatOid(int[] subIds) {
        StringBuffer buffer = new StringBuffer();
        int count = subIds.length;

        for(int index = 0; index < count; ++index) {
            // Masking with 0xFFFFFFFF prints each int as an unsigned value.
            buffer.append(4294967295L & subIds[index]);
            if (index < count - 1) {
                buffer.append('.');
            }
        }

        return buffer.toString();
    }


}
