/*
 * Checks windows and the message loop. Posted messages reach windowProc and the on-handlers in
 * order, and closing a main frame ends the loop. Performer runs a command from another thread on
 * the loop's thread. Controls made in code keep values set before they exist, and a destroyed
 * window and a never-enabled Timer can be collected.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import org.junit.jupiter.api.Test;
import welroren.core.Performer;

/** Windows, their messages and the message loop. */
class WindowTest {
	@Test
	void messagesReachTheWindowAndClosingTheMainFrameEndsTheLoop() {
		StringBuffer seen = new StringBuffer();
		Window w = new Window("Top") {
			protected void windowProc(WindowMessage m) {
				// 0x8001 is WM_APP + 1, a private message that no handler knows, so only
				// windowProc records it.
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
		// Marking the window as the main frame is what lets its destruction end the loop run
		// below.
		w.mainFrame(true);
		assertDoesNotThrow(w::create);
		assertNotEquals(0, w.getHandle());
		assertEquals("Top", w.getText());
		w.postMessage(0x8001, 0, 0);
		// MAKELPARAM(7, 3) puts id 7 in the low word and code 3 in the high word, and onCommand
		// gets them back as 7,3.
		w.postMessage(Windows.WM_COMMAND, Windows.MAKELPARAM(7, 3), 0);
		w.postMessage(Windows.WM_CLOSE, 0, 0);
		new Application().run(); // ends on the PostQuitMessage of the main frame's destruction
		assertEquals("create proc command 7,3 close ", seen.toString());
		assertEquals(0, w.getHandle());
	}

	@Test
	void performCommandLaterRunsOnTheLoopThread() throws Exception {
		Application app = new Application();
		// init is called on the thread that then runs the loop, before another thread posts to it.
		Performer.init();
		String[] ran = new String[1];
		Thread other = new Thread(() -> Performer.performCommandLater((command, data) -> {
			ran[0] = command + " " + data + " on " + Thread.currentThread().getName();
			app.exit();
		}, "refresh", "now"));
		other.start();
		// Joining first leaves the command queued before the loop starts; the command itself calls
		// exit, which ends run.
		other.join();
		app.run();
		assertEquals("refresh now on " + Thread.currentThread().getName(), ran[0]);
	}

	@Test
	void controlsMadeInCodeKeepTheirValues() throws Exception {
		Window host = new Window("Host", 0, 0, 300, 200);
		host.create();
		Button auth = new Button(host, "Auth", 5);
		auth.setStyle(Button.CHECKBOX_STYLE);
		auth.create();
		auth.setCheck(Windows.BST_CHECKED);
		assertTrue(auth.isChecked());
		TrackBar bar = new TrackBar(host, 6); // values set before the window exists
		bar.setRangeMin(0);
		bar.setRangeMax(200);
		bar.setPosition(150);
		bar.setInterval(20);
		bar.create();
		assertEquals(150, bar.getPosition());
		assertEquals(200, bar.getRangeMax());
		assertEquals(20, bar.getInterval());
		TabControl tabs = new TabControl(host, 7);
		tabs.create();
		// "Daily news " repeated 20 times is 220 characters, checking that getItem gives back the
		// full caption.
		String caption = "Daily news ".repeat(20);
		tabs.addItem(caption);
		assertEquals(caption, tabs.getItem(0).pszText);
		host.destroy();
	}

	@Test
	void aDestroyedWindowAndAnIdleTimerAreLetGo() throws Exception {
		Window w = new Window("Gone");
		w.create();
		w.destroy();
		WeakReference<Window> window = new WeakReference<>(w);
		// The timer is never enabled, and the test expects nothing to keep it reachable once this
		// reference is dropped.
		WeakReference<Timer> timer = new WeakReference<>(new Timer((t, id, time) -> {}, 50));
		w = null;
		// One gc call need not collect, so it retries up to 20 times, 20 ms apart, stopping once
		// both references clear.
		for (int i = 0; i < 20 && (window.get() != null || timer.get() != null); i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(window.get());
		assertNull(timer.get());
	}
}
