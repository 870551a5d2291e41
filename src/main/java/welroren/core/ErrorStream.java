/*
 * Wraps an output stream so each write first calls `Log.setErrorHasOccurred(true)` before
 * forwarding the bytes; flush and close are passed straight through.
 */
package welroren.core;

import java.io.OutputStream;

class ErrorStream extends OutputStream {
	OutputStream err;

	public void close() throws java.io.IOException {
		err.close();
	}

	ErrorStream(OutputStream err) {
		super();
		this.err = err;
	}
	public void write(int b) throws java.io.IOException {
		Log.setErrorHasOccurred(true);
		err.write(b);
	}
	public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
		Log.setErrorHasOccurred(true);
		err.write(buf, off, len);
	}
	public synchronized void flush() throws java.io.IOException {
		err.flush();
	}
}
