/*
 * Ties one instance to each thread group and runs that group's message loop. The constructor
 * registers the instance, and application() looks it up by the caller's thread group. run takes
 * each message through the window's own key handling, then accelerators, and finally normal
 * translation and dispatch. The loop ends when exit posts the quit message.
 */
package welroren.win32;

public class Application implements com.ms.win32.win {
	static java.util.Hashtable groupToApp =
		new java.util.Hashtable(1);

	public synchronized static Application application() {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		return (Application)groupToApp.get(tg);
	}
	
	public void exit() {
		Windows.PostQuitMessage(0);
	}
	
	public Application() {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		groupToApp.put(tg, this);
	}
	protected boolean preProcessMessage(MSG msg)
	{
		Window wnd = null;
		switch(msg.message) {
			case WindowMessage.WM_KEYDOWN:
			case WindowMessage.WM_CHAR:
			case WindowMessage.WM_SYSKEYDOWN:
			case WindowMessage.WM_SYSCHAR:
				// Keyboard messages go first to the wrapper for the focused child. If that does
				// not consume the message, they go to the enclosing MDI frame.
				if ((wnd = Window.fromChildHWND(msg.hwnd)) != null && wnd.preProcessMessage(msg)) {
					return true;
				} 
				if ((wnd = Window.findMDIFrame(msg.hwnd)) != null && wnd.preProcessMessage(msg)) {
					return true;
				} 
		}
		return false;
	}
	public void run() {
		MSG msg = new MSG();
		// GetMessage returns false on the quit message posted by exit, and that ends the loop.
		while( Windows.GetMessage(msg,0,0,0) ) {
			if( !preProcessMessage(msg) ) {
				Window wnd = Window.findWindowWithAccel(msg.hwnd);
				if( wnd != null && wnd.translateAccelerator(msg) ) continue;
				/* Key messages are translated by TranslateMessage into WM_CHAR messages. */
				Windows.TranslateMessage(msg);
				Windows.DispatchMessage(msg);
			}
		}
		System.out.println("Exiting main loop");
	}
}
