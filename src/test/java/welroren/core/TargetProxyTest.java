/*
 * TargetProxy turns a command name into a call to the receiver's method of that name, with or
 * without the argument, inherited methods included. An unknown command throws NoSuchMethodError.
 */
package welroren.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TargetProxyTest {

	static class Base {
		String got;

		void refresh() {
			got = "refresh";
		}
	}

	static class Receiver extends Base {
		void open(Object o) {
			got = "open " + o;
		}
	}

	@Test
	void invokesTheCommandsMethod() {
		Receiver r = new Receiver();
		TargetProxy proxy = new TargetProxy(r);
		proxy.performCommand("open", "file.sub");
		assertEquals("open file.sub", r.got);
		// refresh takes no argument, so the data is dropped.
		proxy.performCommand("refresh", "ignored");
		assertEquals("refresh", r.got);
		assertThrows(NoSuchMethodError.class, () -> proxy.performCommand("missing", "x"));
	}
}
