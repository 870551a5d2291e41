/*
 * Checks Event and Mutex waits. An Event set on one thread releases a wait on another and, being
 * manual-reset, stays set until reset. Two Events of one name are a single object. A named Mutex
 * held by one thread times out for another thread that opens the same name.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EventTest {
	@Test
	void setOnOneThreadReleasesAWaitOnAnother() throws Exception {
		Event e = new Event();
		assertEquals(KernelHandle.WAIT_TIMEOUT, e.wait(20));
		// -2 is no wait result, so a waiter that never returns leaves it and fails the assertion.
		int[] got = { -2 };
		Thread waiter = new Thread(() -> got[0] = e.wait(KernelHandle.INFINITE));
		waiter.start();
		Thread.sleep(50);
		e.set();
		waiter.join(5000);
		assertEquals(KernelHandle.WAIT_OBJECT_0, got[0]);
		assertEquals(KernelHandle.WAIT_OBJECT_0, e.wait(0));	// manual reset: stays set
		e.reset();
		assertEquals(KernelHandle.WAIT_TIMEOUT, e.wait(0));
		e.close();
	}

	@Test
	void aNameIsOneEventAndOneMutexWhoeverCreatesIt() throws Exception {
		Event a = new Event("WelroRenEvent"), b = new Event("WelroRenEvent");
		a.set();
		assertEquals(KernelHandle.WAIT_OBJECT_0, b.wait(0));
		a.close();
		b.close();
		Mutex held = new Mutex("WelroRenMutex");
		assertEquals(KernelHandle.WAIT_OBJECT_0, held.wait(0));
		int[] got = { -2 };
		Thread other = new Thread(() -> got[0] = new Mutex("WelroRenMutex").wait(0));
		other.start();
		other.join(5000);
		assertEquals(KernelHandle.WAIT_TIMEOUT, got[0]);
	}
}
