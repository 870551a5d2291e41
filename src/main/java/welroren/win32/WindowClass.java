package welroren.win32;

import com.ms.dll.Callback;
import com.ms.dll.DllLib;
import com.ms.dll.Root;
import com.ms.win32.WNDCLASS;

import java.util.Hashtable;

/**
 * A window class of the toolkit, whose window procedure finds the Window
 * of a handle and calls its windowProc. A class made from a standard class
 * (BUTTON, EDIT ...) keeps that class's procedure as the default one.
 */
public class WindowClass {
	static Hashtable classes = new Hashtable();

	String baseName;
	String className;
	int style;
	int wndExtra;
	int baseProc;
	boolean registered;
	Window target;
	int procRoot = Root.alloc(new WndProc(this));

	WindowClass(String name, int wndExtra) {
		baseName = name;
		className = "WelroRen." + name;
		this.wndExtra = wndExtra;
	}

	public static synchronized WindowClass getWindowClass(String name) {
		WindowClass wc = (WindowClass)classes.get(name);
		if (wc == null) classes.put(name, wc = new WindowClass(name, 0));
		return wc;
	}

	/** A class for windows that DefDlgProc serves. */
	public static synchronized WindowClass getDialogClass(String name) {
		WindowClass wc = (WindowClass)classes.get(name);
		if (wc == null) classes.put(name, wc = new WindowClass(name, Windows.DLGWINDOWEXTRA));
		return wc;
	}

	public synchronized WindowClass register() {
		if (!registered) {
			WNDCLASS wc = new WNDCLASS();
			if (Windows.GetClassInfo(0, baseName, wc)) baseProc = wc.lpfnWndProc;
			wc.style |= style;
			wc.lpfnWndProc = procAddress();
			wc.cbWndExtra += wndExtra;
			wc.hInstance = Windows.GetModuleHandle(null);
			wc.lpszClassName = className;
			Windows.RegisterClass(wc);
			registered = true;
		}
		return this;
	}

	public String getClassName() {
		return className;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/** The next window of this class that is created belongs to w. */
	public void setTargetWindow(Window w) {
		target = w;
	}

	int procAddress() {
		return DllLib.addrOf(procRoot);
	}

	int windowProc(int hwnd, int msg, int wParam, int lParam) {
		Window w = Window.find(hwnd);
		if (w == null) {
			w = target;
			target = null;
			if (w == null && (msg == Windows.WM_NCCREATE || msg == Windows.WM_CREATE)) w = fromCreateData(DllLib.read4(lParam));
			if (w == null)
				return baseProc != 0 ? Windows.CallWindowProc(baseProc, hwnd, msg, wParam, lParam)
						: Windows.DefWindowProc(hwnd, msg, wParam, lParam);
			w.attach(hwnd, baseProc);
		}
		return w.dispatch(hwnd, msg, wParam, lParam).lResult;
	}

	// The Window named by a dialog item's creation data (Control.toDialogItemBytes)
	static Window fromCreateData(int p) {
		if (p == 0) return null;
		int size = DllLib.read2(p);
		if (DllLib.read4(p + size - 6) != 0xcafebabe) return null;
		return (Window)Root.get(DllLib.read4(p + size - 2));
	}

	static class WndProc extends Callback {
		WindowClass wc;

		WndProc(WindowClass wc) {
			this.wc = wc;
		}

		public int callback(int hwnd, int msg, int wParam, int lParam) {
			return wc.windowProc(hwnd, msg, wParam, lParam);
		}
	}
}
