package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import welroren.core.Performer;

/** Windows, their messages and the message loop (issue 4). */
class WindowTest {
	@Test
	void messagesReachTheWindowAndClosingTheMainFrameEndsTheLoop() {
		StringBuffer seen = new StringBuffer();
		Window w = new Window("Top") {
			protected void windowProc(WindowMessage m) {
				if (m.msg == 0x8001) seen.append("proc ");
				super.windowProc(m);
			}
			public void onCreate(CREATESTRUCT cs) {
				seen.append("create ");
			}
			public void onCommand(Window from, int id, int code) {
				seen.append("command " + id + "," + code + " ");
			}
			public void onClose(WindowMessage m) {
				seen.append("close ");
				super.onClose(m);
			}
		};
		w.mainFrame(true);
		assertDoesNotThrow(w::create);
		assertNotEquals(0, w.getHandle());
		assertEquals("Top", w.getText());
		w.postMessage(0x8001, 0, 0);
		w.postMessage(Windows.WM_COMMAND, Windows.MAKELPARAM(7, 3), 0);
		w.postMessage(Windows.WM_CLOSE, 0, 0);
		new Application().run(); // ends on the PostQuitMessage of the main frame's destruction
		assertEquals("create proc command 7,3 close ", seen.toString());
		assertEquals(0, w.getHandle());
	}

	@Test
	void performCommandLaterRunsOnTheLoopThread() throws Exception {
		Application app = new Application();
		Performer.init();
		String[] ran = new String[1];
		Thread other = new Thread(() -> Performer.performCommandLater((command, data) -> {
			ran[0] = command + " " + data + " on " + Thread.currentThread().getName();
			app.exit();
		}, "refresh", "now"));
		other.start();
		other.join();
		app.run();
		assertEquals("refresh now on " + Thread.currentThread().getName(), ran[0]);
	}
}
