/*
 * Holds one chunk as a header buffer, a body buffer and the body size. set loads the header from
 * headerBuf with headerSize, fills the body from bodyBuf through copyFrom, and records bodySize.
 */
package ObroRex;

class ChunkBuffer extends BufferBase {

    private HashBuffer header = new HashBuffer();

    private HashBuffer data = new HashBuffer();

    private int used;

    public ChunkBuffer() {
    }

    public void set(byte[] headerBuf, int headerSize, HashBuffer bodyBuf, int bodySize) {
        header.setBytes(headerBuf, headerSize);
        data.copyFrom(bodyBuf);
        used = bodySize;
    }
}
