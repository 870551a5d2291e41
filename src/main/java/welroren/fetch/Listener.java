/*
 * Accepts one connection on port 80 and prints all it receives to standard output as text, until
 * the peer closes the stream.
 */
package welroren.fetch;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Listener {

public static void main (String[] args) {
	try {
		ServerSocket ss = new ServerSocket (80);
		Socket s = ss.accept ();
		InputStream is = s.getInputStream ();
		byte buffer[];
		String str;
		int numBytes;
		buffer = new byte[1024];
		while (true) {
			numBytes = is.read (buffer);
			// A negative count means end of stream, which ends the loop.
			if (numBytes < 0)
				break;
			str = new String (buffer, 0, numBytes);
			System.out.print (str);
		}
	} catch (Exception e) {
		e.printStackTrace ();
	}
}
}
