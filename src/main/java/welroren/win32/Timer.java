/*
 * Wraps a Win32 timer that runs in one of two ways. With a host window, the window receives
 * WM_TIMER messages carrying the given ID; without one, the system calls TimerProc, which forwards
 * each tick to the listener. Timers start disabled, and every change to the interval or to enabled
 * calls reset. reset kills any running timer and starts a new one only when enabled.
 */
package welroren.win32;

import com.ms.dll.Callback;
import com.ms.dll.DllLib;
import com.ms.dll.Root;

public class Timer {
	private Window host;
	private int interval;
	private int procRoot;
	/**
	 * ID is passed only for host-window timers; listener timers pass 0, and the id that SetTimer
	 * returns is kept in tmr.
	 */
	private int tmr, ID;
	ITimerListener listener;
	boolean enabled;
	private TimerProc proc = new TimerProc(this);
	public
	Timer(ITimerListener listener, int interval) {
		this.interval = interval;
		this.listener = listener;
		reset();
	}
	public
	Timer(Window host, int ID, int interval) {
		this.interval = interval;
		this.host = host;
		this.ID = ID;
		reset();
	}
	public
	Window getHost() {
		return host;
	}
	public
	int getInterval() {
		return interval;
	}
	public
	void setInterval(int interval) {
		if (this.interval != interval) {
			this.interval = interval;
			reset();
		}
	}
	public
	ITimerListener getListener() {
		return listener;
	}
	public
	void setListener(ITimerListener listener) {
		this.listener = listener;
	}
	public
	void finalize() {
		kill();
	}
	public
	boolean getEnabled() {
		return enabled;
	}
	public
	void setEnabled(boolean enabled) {
		if (enabled != this.enabled) {
			this.enabled = enabled;
			reset();
  		}
  	}
	/**
	* @return the callback int "id"
	*/
	public 
	int getID() {
		return this.ID;
	}
	private void kill() {
		if (tmr != 0) {
			if (host != null)
				Windows.KillTimer(host.getHandle(), tmr);
			else 
				Windows.KillTimer(0, tmr);
			// Zeroing tmr and procRoot means a later call to kill, from reset or finalize, does
			// nothing.
			tmr = 0;
		}
		if (procRoot != 0) {
			Root.free(procRoot);
			procRoot = 0;
		}
	}
	// Restarts the system timer; a hosted timer posts WM_TIMER, otherwise the callback is used.
	// A running timer is rooted, a stopped one can be collected.
	private
	void reset() {
		kill();
		if (enabled) {
			// The root keeps proc from being collected while native code holds its address. It is
			// allocated for hosted timers too, and kill frees it.
			procRoot = Root.alloc(proc);
			if (host != null)
				tmr = Windows.SetTimer(host.getHandle(), ID, interval, 0);
			else tmr = Windows.SetTimer(0, 0, interval, DllLib.addrOf(procRoot));
		}
	}
	static
	class TimerProc extends Callback {
		final Timer timer;
		TimerProc(Timer timer) {
			this.timer = timer;
		}
		public void callback(int hwnd, int msg, int idEvent, int time) {
			// Ticks that arrive after the timer is disabled, or while there is no listener, are
			// dropped.
			if (timer.enabled && timer.listener != null) {
				timer.listener.onTimer(timer, idEvent, time);
				}
		}
	}
}
