package ObroRex;

class DefaultHeader extends PgpPacket {
    
    public DefaultHeader() {
        // Packet tag 10; setLength is one of the tag setter's names.
        super.setLength(0x0A);
    }
}
