package ObroRex;

import java.util.Arrays;

/**
 * An OpenPGP packet (RFC 9580 §4): its tag and body. A body given by setData is decoded on first
 * use (ensureDecoded); a changed packet is encoded again (getBody). The tag setter has three names.
 */
public abstract class PgpPacket {
  protected int tag;
  protected CheckedBuffer description = new CheckedBuffer();
  private byte[] body = ByteUtils.EMPTY_BYTES;
  /**
   * Starts decoded with an empty body, so a packet built field by field is never decoded.
   */
  private boolean decoded = true;
  private boolean modified;
  private int pos;

  public void setPacketTag(int tag) {
    this.tag = tag;
  }

  public void setType(int tag) {
    setPacketTag(tag);
  }

  public void setLength(int tag) {
    setPacketTag(tag);
  }

  /** Takes the first {@code n} bytes of {@code b} as the encoded body. */
  public void setData(byte[] b, int n) {
    // Copied, so later changes to b do not reach the body. An n larger than b pads with zero
    // bytes.
    body = Arrays.copyOf(b, n);
    decoded = false;
    // Until a field changes, getBody returns the given bytes unchanged.
    modified = false;
  }

  /** The encoded body; a modified packet is encoded first. */
  public byte[] getBody() {
    // Decoded first, so encodeBody works from the fields read out of the body and not from
    // defaults.
    ensureDecoded();
    if (modified) {
      CheckedBuffer out = new CheckedBuffer();
      encodeBody(out);
      body = out.getBytes();
      modified = false;
    }
    return body;
  }

  protected void ensureDecoded() {
    if (!decoded) {
      // Set before decodeBody runs, so a call back into ensureDecoded from decoding does not start
      // again.
      decoded = true;
      pos = 0;
      decodeBody();
    }
  }

  protected void markModified() {
    modified = true;
  }

  /** Encodes the fields; by default the body as it was given. */
  protected void encodeBody(CheckedBuffer out) throws PacketException {
    out.append(body, body.length);
  }

  /** Decodes the fields from the body with the read methods; by default the body stays raw. */
  protected void decodeBody() throws PacketException {
  }

  /** Writes {@code value} big-endian in {@code octets} bytes. */
  protected void writeValue(CheckedBuffer out, int value, int octets) {
    for (int i = octets - 1; i >= 0; i--) {
      // Highest octet first: for 258 in 2 octets, the shifts are 8 and then 0.
      out.write(value >>> (8 * i));
    }
  }

  protected void writeBytes(CheckedBuffer out, byte[] b, int n) {
    out.append(b, n);
  }

  /** Reads a big-endian value of {@code octets} bytes from the body. */
  protected int readValue(int octets) {
    int v = 0;
    for (byte b : take(octets)) {
      // b & 0xff stops bytes above 127 from sign-extending. Bytes 01 02 give 258. With 4 octets,
      // values from 2^31 up come out negative.
      v = v << 8 | b & 0xff;
    }
    return v;
  }

  protected void readInto(HashBuffer out, int n) {
    out.appendBytes(take(n), n);
  }

  protected void readBytes(CheckedBuffer out, int n) {
    out.appendBytes(take(n), n);
  }

  /** Reads an 8-byte key id. */
  protected void readKeyId(CheckedBuffer out) {
    readBytes(out, 8);
  }

  private byte[] take(int n) {
    // Checked before pos moves, so a short body leaves the read position where it was.
    if (pos + n > body.length) {
      throw new PacketException(105, "Invalid packet: the body ends early.");
    }
    pos += n;
    return Arrays.copyOfRange(body, pos - n, pos);
  }

  /** The header: tag and body length; subclasses append their fields. */
  @Override
  public String toString() {
    // description is reused by every call, so it is cleared first.
    description.clear();
    description.append("Packet tag: ");
    description.appendInt(tag);
    description.append(", body length: ");
    // getBody may decode and re-encode a modified packet, so this is the length of the current
    // fields.
    description.appendInt(getBody().length);
    return description.text();
  }
}
