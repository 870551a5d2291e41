/*
 * Binds Java Window objects to Win32 window handles through the static windows table, so that
 * messages arriving from WindowClass or DialogProc reach the right object's windowProc. attach
 * enters a handle; dispatch runs windowProc for each message and, after WM_NCDESTROY, removes the
 * handle and frees the object's root. createHandle registers the window class and, under the class
 * lock, marks this object as the owner of the next window created. fromWindowID instead wraps an
 * existing control by subclassing it. Setters store values in fields before a handle exists and
 * forward them to Windows once it does; getCreateParams turns those fields into creation
 * parameters.
 */
package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.dll.Root;
import com.ms.win32.win;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A window: the Java object tied to a Win32 window handle, whose messages
 * reach windowProc.
 */
public class Window implements win {
	// handle (Integer) to Window, for every window tied to its object
	static Hashtable windows = new Hashtable();

	/**
	 * Zero until attach, and zero again after WM_NCDESTROY.
	 */
	protected int windowHandle;
	protected Window parentWindow;
	protected int windowStyle;
	protected String windowText;
	protected int windowID;
	/**
	 * Each Window holds a Root handle to itself; Dialog passes it as its init parameter, and
	 * dispatch frees it after WM_NCDESTROY.
	 */
	protected int windowProcRoot = Root.alloc(this);
	/**
	 * The procedure that unhandled messages go to: the control's own procedure after subclassing
	 * or the base class's procedure; 0 means DefWindowProc.
	 */
	protected int defWindowProc;
	protected MainMenu windowMenu;
	protected AcceleratorTable accelerators;
	int windowX, windowY, windowWidth, windowHeight;
	/**
	 * Controls built with a parent add themselves here, and Dialog.toDialogBytes turns them into
	 * dialog items in this order.
	 */
	Vector children = new Vector();
	Font font;
	boolean isMainFrame;

	public Window() {
	}

	public Window(Window parent) {
		parentWindow = parent;
	}

	public Window(String title) {
		this(title, CW_USEDEFAULT, CW_USEDEFAULT, CW_USEDEFAULT, CW_USEDEFAULT);
	}

	public Window(String title, int x, int y, int w, int h) {
		this(title, WS_OVERLAPPEDWINDOW, x, y, w, h);
	}

	public Window(String title, int style, int x, int y, int w, int h) {
		windowText = title;
		windowStyle = style;
		setBounds(x, y, w, h);
	}

	public Window(Window parent, String text, int id) {
		parentWindow = parent;
		windowText = text;
		windowID = id;
		// This is the only constructor that adds the window to its parent's children.
		if (parent != null) parent.children.addElement(this);
	}

	public Window(Window parent, String title, int x, int y, int w, int h) {
		parentWindow = parent;
		windowText = title;
		setBounds(x, y, w, h);
	}

	static Window find(int hwnd) {
		// A new Integer works as the key because Hashtable compares keys with equals; an
		// unattached handle gives null.
		return (Window)windows.get(new Integer(hwnd));
	}

	void attach(int hwnd, int proc) {
		windowHandle = hwnd;
		defWindowProc = proc;
		windows.put(new Integer(hwnd), this);
	}

	// Calls windowProc with the message; the handle and the root are let go after WM_NCDESTROY
	WindowMessage dispatch(int hwnd, int msg, int wParam, int lParam) {
		WindowMessage m = new WindowMessage(hwnd, msg, wParam, lParam);
		windowProc(m);
		// WM_NCDESTROY is a window's last message, so the entry and root are dropped only after
		// windowProc has seen it.
		if (msg == WM_NCDESTROY) {
			windows.remove(new Integer(hwnd));
			windowHandle = 0;
			Root.free(windowProcRoot);
			windowProcRoot = 0;
		}
		return m;
	}

	public void create() throws WindowException {
		createHandle();
	}

	protected void createHandle() throws WindowException {
		CreateParams cp = getCreateParams();
		// register registers the class only once. Holding the class lock makes the target hand-off
		// atomic: during CreateWindowEx, WindowClass.windowProc attaches the first unknown handle
		// of this class to the target and clears it.
		WindowClass wc = getWindowClass().register();
		synchronized (wc) {
			wc.setTargetWindow(this);
			Windows.CreateWindowEx(cp.exStyle, wc.getClassName(), cp.caption, cp.style, cp.x, cp.y, cp.cx, cp.cy, cp.parent,
					(cp.style & WS_CHILD) != 0 ? cp.id : windowMenu != null ? windowMenu.getHandle() : 0,
					Windows.GetModuleHandle(null), cp.param);
			wc.setTargetWindow(null);
		}
		// attach sets windowHandle during CreateWindowEx, so zero here means creation failed.
		if (windowHandle == 0) throw new WindowException("Window.create: " + wc.getClassName());
		// A font set before creation is applied now that a handle exists.
		if (font != null) setFont(font);
	}

	public void destroy() {
		if (windowHandle != 0) Windows.DestroyWindow(windowHandle);
	}

	public int getHandle() {
		return windowHandle;
	}

	public int windowHandle() {
		return windowHandle;
	}

	public void show() {
		Windows.ShowWindow(windowHandle, SW_SHOW);
	}

	/** Centers the window over w, or over the screen when w is null. */
	public void center(Window w) {
		RECT r = getWindowRect(), o = new RECT();
		Windows.GetWindowRect(w != null ? w.getHandle() : Windows.GetDesktopWindow(), o);
		// The left edge becomes (o.left+o.right-width)/2; a 200-wide window over a screen from 0
		// to 1024 gets x=(1024-200)/2=412, and the same formula gives y.
		Windows.SetWindowPos(windowHandle, 0, (o.left + o.right - r.right + r.left) / 2,
				(o.top + o.bottom - r.bottom + r.top) / 2, 0, 0, SWP_NOSIZE | SWP_NOZORDER);
	}

	public void setBounds(int x, int y, int w, int h) {
		windowX = x;
		windowY = y;
		windowWidth = w;
		windowHeight = h;
		// Before creation only the fields change, and getCreateParams passes them to
		// CreateWindowEx.
		if (windowHandle != 0) Windows.SetWindowPos(windowHandle, 0, x, y, w, h, SWP_NOZORDER);
	}

	public RECT getWindowRect() {
		RECT r = new RECT();
		Windows.GetWindowRect(windowHandle, r);
		return r;
	}

	public void screenToClient(POINT p) {
		Windows.ScreenToClient(windowHandle, p);
	}

	public void setStyle(int style) {
		windowStyle = style;
		if (windowHandle != 0) Windows.SetWindowLong(windowHandle, GWL_STYLE, style);
	}

	public int getStyle() {
		// Reads the live style once the window exists, otherwise the stored one.
		return windowHandle != 0 ? Windows.GetWindowLong(windowHandle, GWL_STYLE) : windowStyle;
	}

	public void setText(String text) {
		windowText = text;
		if (windowHandle != 0) Windows.SetWindowText(windowHandle, text);
	}

	public String getText() {
		if (windowHandle == 0) return windowText;
		// The buffer has room for the text plus its terminator, and its capacity is passed as the
		// maximum count.
		StringBuffer sb = new StringBuffer(Windows.GetWindowTextLength(windowHandle) + 1);
		Windows.GetWindowText(windowHandle, sb, sb.capacity());
		return sb.toString();
	}

	public void setFont(Font f) {
		font = f;
		// wParam is the font handle, and lParam 1 asks the window to redraw.
		if (windowHandle != 0) sendMessage(WM_SETFONT, f.getHandle(), 1);
	}

	public Font getFont() {
		int h = windowHandle != 0 ? sendMessage(WM_GETFONT) : 0;
		// Order: the live font from WM_GETFONT, then the stored font, then Font.DEFAULT.
		return h != 0 ? Font.fromHandle(h) : font != null ? font : Font.DEFAULT;
	}

	public void enable() {
		Windows.EnableWindow(windowHandle, true);
	}

	public void disable() {
		Windows.EnableWindow(windowHandle, false);
	}

	public void setFocus() {
		Windows.SetFocus(windowHandle);
	}

	public int sendMessage(int msg) {
		return Windows.SendMessage(windowHandle, msg, 0, 0);
	}

	public int sendMessage(int msg, int wParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, 0);
	}

	public int sendMessage(int msg, int wParam, int lParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, lParam);
	}

	public int sendMessage(int msg, int wParam, String lParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, lParam);
	}

	public int sendMessage(int msg, int wParam, StringBuffer lParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, lParam);
	}

	public int sendMessage(int msg, int wParam, int[] lParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, lParam);
	}

	/** lParam is a struct (RECT, LVITEM, TV_INSERTSTRUCT, MDICREATESTRUCT ...). */
	public int sendMessage(int msg, int wParam, Object lParam) {
		return Windows.SendMessage(windowHandle, msg, wParam, lParam);
	}

	public boolean postMessage(int msg, int wParam, int lParam) {
		return Windows.PostMessage(windowHandle, msg, wParam, lParam);
	}

	public CreateParams getCreateParams() {
		CreateParams cp = new CreateParams();
		cp.x = windowX;
		cp.y = windowY;
		cp.cx = windowWidth;
		cp.cy = windowHeight;
		cp.style = windowStyle;
		cp.caption = windowText;
		// Without a parent the handle is 0, which makes a top-level window.
		cp.parent = parentWindow != null ? parentWindow.getHandle() : 0;
		cp.id = windowID;
		return cp;
	}

	public WindowClass getWindowClass() {
		// Subclasses override this to get their own class; WindowClass prefixes the name with
		// "WelroRen.".
		return WindowClass.getWindowClass("Window");
	}

	public String getClassName() {
		return getWindowClass().getClassName();
	}

	public int getWindowID() {
		return windowID;
	}

	/**
	 * Returns the child window with the given id; a control that no object
	 * holds yet (from a resource dialog) gets one of its class, subclassed.
	 */
	public Window fromWindowID(int id) {
		int hwnd = Windows.GetDlgItem(windowHandle, id);
		Window w = find(hwnd);
		// An attached window is returned as it is; an ID with no control gives hwnd 0, and no
		// wrapper is made.
		if (w != null || hwnd == 0) return w;
		StringBuffer sb = new StringBuffer(64);
		Windows.GetClassName(hwnd, sb, 64);
		// Names are compared in upper case because Windows class names ignore case; RICHEDIT is
		// matched by prefix to cover names with a version suffix.
		String name = sb.toString().toUpperCase();
		if (name.equals("BUTTON")) w = new Button();
		else if (name.equals("STATIC")) w = new Static();
		else if (name.equals("EDIT")) w = new Edit();
		else if (name.equals("COMBOBOX")) w = new Combobox();
		else if (name.equals("LISTBOX")) w = new Listbox();
		else if (name.equals("MSCTLS_PROGRESS32")) w = new ProgressBar();
		else if (name.startsWith("RICHEDIT")) w = new RichEdit();
		else if (name.equals("SYSLISTVIEW32")) w = new ListView();
		else if (name.equals("SCROLLBAR")) w = new Scrollbar();
		else if (name.equals("SYSTABCONTROL32")) w = new TabControl();
		else w = new Control();
		w.parentWindow = this;
		w.windowID = id;
		// SetWindowLong installs this class's procedure and returns the old one, which attach
		// keeps as defWindowProc, so unhandled messages still reach the control's own procedure.
		w.attach(hwnd, Windows.SetWindowLong(hwnd, GWL_WNDPROC, w.getWindowClass().procAddress()));
		return w;
	}

	public MainMenu getMenu() {
		return windowMenu;
	}

	/** A main frame ends the application when it is destroyed. */
	public void mainFrame(boolean b) {
		isMainFrame = b;
	}

	public void onCreate(CREATESTRUCT cs) {
	}

	public void onClose(WindowMessage msg) {
		destroy();
		msg.doDefault = false;
	}

	public void onCommand(Window from, int id, int code) {
	}

	protected void wmCommand(WindowMessage msg) {
		// For a control notification, lParam is the control's handle; for a menu or accelerator it
		// is 0.
		onCommand(find(msg.lParam), msg.controlID(), msg.notifyCode());
	}

	protected void wmPaint(WindowMessage msg) {
	}

	protected void windowProc(WindowMessage msg) {
		switch (msg.msg) {
		case WM_CREATE:
			CREATESTRUCT cs = new CREATESTRUCT();
			DllLib.ptrToStruct(msg.lParam, cs);
			onCreate(cs);
			break;
		case WM_COMMAND:
			wmCommand(msg);
			break;
		case WM_PAINT:
			wmPaint(msg);
			break;
		case WM_CLOSE:
			onClose(msg);
			break;
		case WM_DESTROY:
			// Only a main frame posts WM_QUIT, which ends the message loop.
			if (isMainFrame) Windows.PostQuitMessage(0);
			break;
		}
		// A handler clears doDefault to suppress the default procedure; defWindowProc also clears
		// it, so the default procedure runs at most once.
		if (msg.doDefault) defWindowProc(msg);
	}

	protected void defWindowProc(WindowMessage msg) {
		// Zero means no saved procedure, so DefWindowProc handles the message; otherwise the saved
		// one does, such as a subclassed control's own procedure.
		if (defWindowProc == 0)
			msg.lResult = Windows.DefWindowProc(msg.hwnd, msg.msg, msg.wParam, msg.lParam);
		else
			msg.lResult = Windows.CallWindowProc(defWindowProc, msg.hwnd, msg.msg, msg.wParam, msg.lParam);
		msg.doDefault = false;
	}

	protected boolean preProcessMessage(MSG msg) {
		return false;
	}

	protected boolean translateAccelerator(MSG msg) {
		// accelerators must be set; findWindowWithAccel only returns windows that have a table.
		return accelerators.translateAccelerator(this, msg);
	}

	public void addWindow(MDIChild child) {
		children.addElement(child);
	}

	public void removeWindow(MDIChild child) {
		children.removeElement(child);
	}

	/** The top-level window holding the window hwnd. */
	static Window fromChildHWND(int hwnd) {
		while (hwnd != 0 && (Windows.GetWindowLong(hwnd, GWL_STYLE) & WS_CHILD) != 0) hwnd = Windows.GetParent(hwnd);
		// The loop climbs parents while WS_CHILD is set, stopping at the first top-level window or
		// at 0.
		return find(hwnd);
	}

	static Window findMDIFrame(int hwnd) {
		for (; hwnd != 0; hwnd = Windows.GetParent(hwnd))
			if (find(hwnd) instanceof MDIFrame) return find(hwnd);
		return null;
	}

	static Window findWindowWithAccel(int hwnd) {
		Window w = fromChildHWND(hwnd);
		return w != null && w.accelerators != null ? w : null;
	}
}
