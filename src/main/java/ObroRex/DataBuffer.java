/*
 * Configures a DataBufferBase with the fixed value 6 and a 2048 block size.
 */
package ObroRex;

public class DataBuffer extends DataBufferBase {

	public DataBuffer(Object fid, Object ref) {
		super(fid, ref, 6);
		this.setBlockSize(2048);
	}

}
