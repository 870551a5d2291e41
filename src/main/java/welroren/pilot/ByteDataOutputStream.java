/*
 * Wraps an output stream and reports, through count(), how many bytes have been written so far.
 */
package welroren.pilot;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class ByteDataOutputStream extends DataOutputStream {

	public ByteDataOutputStream(OutputStream aOut) {
		super(aOut);
	}

	public int count() {
		return written;
	}
}
