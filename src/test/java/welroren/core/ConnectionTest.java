/*
 * Opens a server Connection on a fixed port, then lets two short-lived clients send one command
 * each. The server's target records each command, and the connectionClosed it gets when a client
 * goes, with the server itself as the argument. The polling loop waits up to five seconds for all
 * four events, in order.
 */
package welroren.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The Desktop's port 12343: a second instance hands over its arguments, one client after the other. */
class ConnectionTest {
	@Test
	void theServerHearsEachClientAndWhenItGoes() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		Connection server = new Connection(12343);
		server.setTarget((command, arg) -> got.add(command + " " + (arg == server ? "server" : arg)));
		assertTrue(server.createServer());
		server.connect();
		assertFalse(server.isConnected());
		try {
			for (String file : new String[] { "a.SUB", "b.SUB" }) {
				Connection second = new Connection(12343);
				// The port is already taken, so a second instance cannot become the server and
				// connects as a client instead.
				assertFalse(second.createServer());
				second.connect();
				second.sendCommand("importChannels", file);
				second.destroy();
			}
			for (int i = 0; i < 250 && got.size() < 4; i++)
				Thread.sleep(20);
		} finally {
			server.destroy();
		}
		assertEquals(List.of("importChannels a.SUB", "connectionClosed server", "importChannels b.SUB", "connectionClosed server"), got);
	}
}
