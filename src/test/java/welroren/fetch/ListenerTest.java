/*
 * Runs Listener.main on a thread, connects to port 80 once it listens, sends one raw request and
 * expects exactly those bytes on standard output. System.out is swapped and then restored, so
 * anything other threads print meanwhile also lands in the capture.
 */
package welroren.fetch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ListenerTest {

	@Test
	void printsWhatAClientSends() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			Thread listener = new Thread(() -> Listener.main(new String[0]));
			listener.start();
			Socket s = null;
			// Retries for up to five seconds while the listener starts.
			for (int i = 0; s == null && i < 50; i++) {
				try {
					s = new Socket("127.0.0.1", 80);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			OutputStream os = s.getOutputStream();
			os.write("GET / HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes());
			s.close();
			// Gives the listener up to five seconds to print and end after the client closes.
			listener.join(5000);
		} finally {
			System.setOut(out);
		}
		assertEquals("GET / HTTP/1.0\r\nHost: localhost\r\n\r\n", printed.toString());
	}
}
