package ObroRex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.bcpg.ArmoredInputStream;

/**
 * Decodes the first ASCII-armored block of a buffer (bouncycastle's ArmoredInputStream checks its
 * CRC-24) and, when asked, removes it from the buffer; with no block left the buffer is emptied.
 */
public class ArmorDecoder {
  private byte[] data = ByteUtils.EMPTY_BYTES;

  public void decode(CheckedBuffer src, boolean consume) {
    String text = src.getText();
    int begin = text.indexOf("-----BEGIN PGP");
    int endLine = begin < 0 ? -1 : text.indexOf("-----END PGP", begin);
    // The block ends at the dashes closing the END line; 12 skips "-----END PGP" itself.
    int end = endLine < 0 ? -1 : text.indexOf("-----", endLine + 12);
    // No complete block: data is empty and, when consuming, the whole buffer goes.
    if (end < 0) {
      data = ByteUtils.EMPTY_BYTES;
      if (consume) {
        src.clear();
      }
      return;
    }
    // end moves past those five closing dashes.
    end += 5;
    String block = text.substring(begin, end) + "\n";
    try {
      data = new ArmoredInputStream(new ByteArrayInputStream(block.getBytes(StandardCharsets.ISO_8859_1))).readAllBytes();
    } catch (java.io.IOException e) {
      throw new PacketException(e, 105, "Invalid armored data: " + e.getMessage());
    }
    if (consume) {
      // Only the text after the block stays, so the next decode finds the next block.
      src.setText(text.substring(end));
    }
  }

  public byte[] getData() {
    return data;
  }

  public int getLength() {
    return data.length;
  }
}
