package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A Timer calls its listener on its interval, from the message loop. */
class TimerTest {
	@Test
	void firesOnItsInterval() {
		Application app = new Application();
		int[] ticks = { 0 };
		Timer t = new Timer((timer, id, time) -> {
			if (++ticks[0] == 3) app.exit();
		}, 50);
		long start = System.currentTimeMillis();
		t.setEnabled(true);
		app.run();
		t.setEnabled(false);
		long took = System.currentTimeMillis() - start;
		assertTrue(ticks[0] >= 3);
		// Three 50 ms ticks make 150 ms; 140 leaves 10 ms of timer slack.
		assertTrue(took >= 140, "3 ticks of 50 ms took " + took + " ms");
	}
}
