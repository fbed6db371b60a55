/*
 * Wraps a stream and rewrites every line ending (a lone CR, a lone LF, or a CR LF pair) as CR LF.
 * The CR is returned at once, and the byte that ended the line is held in pendingByte for the next
 * call.
 */
package ObroRex;

import java.io.IOException;
import java.io.InputStream;

class CrlfNormalizingStream extends InputStream {
  // Fields
  private InputStream source = null;
  private int pendingByte = -1;
  private boolean lastWasCr = false;
  // Constructors
  CrlfNormalizingStream(final InputStream source) throws IOException {
  	super();
  	this.source = source;
  }
  // Methods
  @Override
  public int read() throws IOException {
  	int c;

  	// A line end seen on the previous call now yields its LF. If that line end was a CR, lastWasCr
  	// is set so that an LF directly after it in the source is swallowed.
  	if (pendingByte != -1) {
  		if (pendingByte == '\r') { lastWasCr =  true; }
  		pendingByte = -1;
  		return '\n';
  	}
  	
  	c = this.source.read();

  	if (lastWasCr) {
  		lastWasCr =  false;
  		// Skips the source LF of a CR LF pair by recursing for the next byte; e.g. source CR LF
  		// 'x' yields CR, LF, 'x' rather than CR, LF, CR, LF, 'x'.
  		if (c == '\n') { return read(); }
  	}

  	if (c == '\r' || c == '\n') {
  		pendingByte = c;
  		return '\r';
  	}
  	return c;
	}

  public int read(byte[] b, int off, int len) throws IOException {
    int length = 0;
    for (int i = 0, t = off; i < len; i++, t++) {
    	// Stops at the end of the array rather than throwing; returns -1 at end of stream when
    	// nothing was read.
    	if (t == b.length) { break; }
    	int c = read();
    	if (c == -1) { return (length == 0) ? -1 : length; }
    	b[t] = (byte)c;
    	length++;
    }
    return length;
  }
}
