package ObroRex;

class DefaultHeader extends PgpPacket {
    
    public DefaultHeader() {
        // Fixed length of 10.
        super.setLength(0x0A);
    }
}
