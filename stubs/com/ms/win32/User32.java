// Stand-in for user32.dll: windows, window classes, messages and the message queue, dialogs, menus, accelerators,
// timers, message boxes, cursors and icons, DDE lParam packing, and the few drawing helpers user32 has. The state
// lives in WinState; with no screen, what is shown is printed (see WinState) and drawing draws nothing.
package com.ms.win32;

import com.ms.dll.Callback;
import com.ms.dll.DllLib;
import java.util.ArrayList;
import java.util.HashMap;

public class User32 {
	static WinState.Wnd w(int h) {
		return WinState.get(h);
	}

	// ---------------------------------------------------------------- classes

	public static short RegisterClass(Object wc) {
		WinState.Cls c = new WinState.Cls();
		c.name = WinState.Struct.gets(wc, "lpszClassName");
		Object p = WinState.Struct.get(wc, "lpfnWndProc");
		c.proc = p instanceof Callback ? Callback.addressOf((Callback) p) : WinState.Struct.geti(wc, "lpfnWndProc");
		c.style = WinState.Struct.geti(wc, "style");
		c.clsExtra = WinState.Struct.geti(wc, "cbClsExtra");
		c.wndExtra = WinState.Struct.geti(wc, "cbWndExtra");
		c.icon = WinState.Struct.geti(wc, "hIcon");
		c.cursor = WinState.Struct.geti(wc, "hCursor");
		c.brush = WinState.Struct.geti(wc, "hbrBackground");
		c.menu = WinState.Struct.gets(wc, "lpszMenuName");
		int atom = c.name == null ? 0 : WinState.addClass(c);
		if (atom == 0) DllLib.setLastWin32Error(1410); // ERROR_CLASS_ALREADY_EXISTS
		return (short) atom;
	}

	public static int GetClassName(int hWnd, StringBuffer lpClassName, int nMaxCount) {
		WinState.Wnd w = w(hWnd);
		lpClassName.setLength(0);
		if (w == null || nMaxCount <= 0) return 0;
		lpClassName.append(w.cls, 0, Math.min(w.cls.length(), nMaxCount - 1));
		return lpClassName.length();
	}

	public static boolean GetClassInfo(int hInstance, String lpClassName, Object wc) {
		WinState.Cls c = WinState.findClass(lpClassName);
		if (c == null) {
			DllLib.setLastWin32Error(1411); // ERROR_CLASS_DOES_NOT_EXIST
			return false;
		}
		WinState.Struct.set(wc, "style", c.style);
		WinState.Struct.set(wc, "lpfnWndProc", c.proc);
		WinState.Struct.set(wc, "cbClsExtra", c.clsExtra);
		WinState.Struct.set(wc, "cbWndExtra", c.wndExtra);
		WinState.Struct.set(wc, "hInstance", hInstance);
		WinState.Struct.set(wc, "hIcon", c.icon);
		WinState.Struct.set(wc, "hCursor", c.cursor);
		WinState.Struct.set(wc, "hbrBackground", c.brush);
		WinState.Struct.set(wc, "lpszMenuName", c.menu);
		WinState.Struct.set(wc, "lpszClassName", c.name);
		return true;
	}

	// ---------------------------------------------------------------- windows

	public static int CreateWindowEx(int dwExStyle, String lpClassName, String lpWindowName, int dwStyle, int x, int y, int nWidth,
			int nHeight, int hWndParent, int hMenu, int hInstance, int lpParam) {
		return WinState.create(dwExStyle, lpClassName, lpWindowName, dwStyle, x, y, nWidth, nHeight, hWndParent, hMenu, lpParam);
	}

	public static boolean DestroyWindow(int hWnd) {
		return WinState.destroy(hWnd);
	}

	public static int GetDesktopWindow() {
		return WinState.desktop;
	}

	public static boolean ShowWindow(int hWnd, int nCmdShow) {
		return WinState.show(hWnd, nCmdShow);
	}

	public static boolean EnableWindow(int hWnd, boolean bEnable) {
		WinState.Wnd w = w(hWnd);
		if (w == null) return false;
		boolean was = (w.style & 0x8000000) != 0;
		w.style = bEnable ? w.style & ~0x8000000 : w.style | 0x8000000;
		if (was == bEnable) WinState.send(hWnd, 0xA, bEnable ? 1 : 0, 0); // WM_ENABLE
		return was;
	}

	public static int GetParent(int hWnd) {
		WinState.Wnd w = w(hWnd);
		return w == null ? 0 : w.parent;
	}

	public static int GetDlgItem(int hDlg, int nIDDlgItem) {
		WinState.Wnd c = WinState.item(hDlg, nIDDlgItem);
		return c == null ? 0 : c.hwnd;
	}

	public static int GetDlgCtrlID(int hWnd) {
		WinState.Wnd w = w(hWnd);
		return w == null ? 0 : w.id;
	}

	public static boolean EnumChildWindows(int hWndParent, Callback lpEnumFunc, int lParam) {
		return enumChildren(hWndParent, Callback.addressOf(lpEnumFunc), lParam);
	}

	static boolean enumChildren(int h, int f, int lParam) {
		for (WinState.Wnd c : WinState.children(h))
			if (Callback.call(f, new int[] {c.hwnd, lParam}) == 0 || !enumChildren(c.hwnd, f, lParam)) return false;
		return true;
	}

	public static int GetWindowLong(int hWnd, int nIndex) {
		WinState.Wnd w = w(hWnd);
		if (w == null) return 0;
		switch (nIndex) {
		case -4: // GWL_WNDPROC
			return w.proc;
		case -6: // GWL_HINSTANCE
			// This value is fixed because CreateWindowEx does not pass its hInstance on; Windows
			// returns the instance the window was created with.
			return 0x400000;
		case -8: // GWL_HWNDPARENT
			return w.parent;
		case -12: // GWL_ID
			return w.id;
		case -16: // GWL_STYLE
			return w.style;
		case -20: // GWL_EXSTYLE
			return w.ex;
		case -21: // GWL_USERDATA
			return w.userData;
		}
		Integer v = w.longs.get(nIndex);
		return v == null ? 0 : v;
	}

	public static int SetWindowLong(int hWnd, int nIndex, int dwNewLong) {
		WinState.Wnd w = w(hWnd);
		if (w == null) return 0;
		int old = GetWindowLong(hWnd, nIndex);
		switch (nIndex) {
		case -4:
			w.proc = dwNewLong;
			break;
		case -8:
			w.parent = dwNewLong;
			break;
		case -12:
			w.id = dwNewLong;
			break;
		case -16:
			w.style = dwNewLong;
			break;
		case -20:
			w.ex = dwNewLong;
			break;
		case -21:
			w.userData = dwNewLong;
			break;
		default:
			w.longs.put(nIndex, dwNewLong);
		}
		return old;
	}

	public static boolean SetWindowText(int hWnd, String lpString) {
		int a = WinState.newStr(lpString == null ? "" : lpString);
		int r = WinState.send(hWnd, 0xC, 0, a);
		DllLib.freeHGlobal(a);
		return r != 0;
	}

	public static int GetWindowText(int hWnd, StringBuffer lpString, int nMaxCount) {
		return SendMessage(hWnd, 0xD, nMaxCount, lpString);
	}

	public static int GetWindowTextLength(int hWnd) {
		return WinState.send(hWnd, 0xE, 0, 0);
	}

	// ---------------------------------------------------------------- geometry

	static void setRect(Object r, int[] v) {
		WinState.Struct.set(r, "left", v[0]);
		WinState.Struct.set(r, "top", v[1]);
		WinState.Struct.set(r, "right", v[2]);
		WinState.Struct.set(r, "bottom", v[3]);
	}

	public static boolean GetWindowRect(int hWnd, Object lpRect) {
		if (w(hWnd) == null) return false;
		setRect(lpRect, WinState.rect(hWnd));
		return true;
	}

	public static boolean ScreenToClient(int hWnd, Object lpPoint) {
		if (w(hWnd) == null) return false;
		int[] r = WinState.rect(hWnd);
		WinState.Struct.set(lpPoint, "x", WinState.Struct.geti(lpPoint, "x") - r[0]);
		WinState.Struct.set(lpPoint, "y", WinState.Struct.geti(lpPoint, "y") - r[1]);
		return true;
	}

	public static boolean SetWindowPos(int hWnd, int hWndInsertAfter, int X, int Y, int cx, int cy, int uFlags) {
		WinState.Wnd w = w(hWnd);
		if (w == null) return false;
		boolean move = (uFlags & 2) == 0 && (w.x != X || w.y != Y), size = (uFlags & 1) == 0 && (w.cx != cx || w.cy != cy);
		if (move) {
			w.x = X;
			w.y = Y;
		}
		if (size) {
			w.cx = cx;
			w.cy = cy;
		}
		if ((uFlags & 4) == 0 && (hWndInsertAfter == 0 || hWndInsertAfter == -1)) WinState.activate(hWnd);
		if ((uFlags & 0x40) != 0) WinState.show(hWnd, 5);
		if ((uFlags & 0x80) != 0) WinState.show(hWnd, 0);
		// WM_MOVE and WM_SIZE are sent at once with the window's own position and size. Windows
		// sends WM_WINDOWPOSCHANGING and WM_WINDOWPOSCHANGED first, and its WM_MOVE and WM_SIZE
		// carry the client area's origin and size.
		if (move) WinState.send(hWnd, 3, 0, WinState.makelong(X, Y)); // WM_MOVE
		if (size) WinState.send(hWnd, 5, 0, WinState.makelong(cx, cy)); // WM_SIZE
		return true;
	}

	public static int GetDialogBaseUnits() {
		return WinState.units();
	}

	// ---------------------------------------------------------------- focus and activation

	public static int SetFocus(int hWnd) {
		return WinState.setFocus(hWnd);
	}

	public static int GetActiveWindow() {
		return WinState.active();
	}

	public static boolean SetForegroundWindow(int hWnd) {
		if (w(hWnd) == null) return false;
		WinState.activate(hWnd);
		return true;
	}

	// ---------------------------------------------------------------- messages

	public static int SendMessage(int hWnd, int Msg, int wParam, int lParam) {
		return WinState.send(hWnd, Msg, wParam, lParam);
	}

	public static int SendMessage(int hWnd, int Msg, int wParam, String lParam) {
		int a = WinState.newStr(lParam);
		int r = WinState.send(hWnd, Msg, wParam, a);
		if (a != 0) DllLib.freeHGlobal(a);
		return r;
	}

	public static int SendMessage(int hWnd, int Msg, int wParam, StringBuffer lParam) {
		int n = Math.max(Math.max(wParam, lParam.length()), 4096) + 1;
		int a = DllLib.allocHGlobal(2 * n);
		WinState.put(a, n, lParam.toString());
		int r = WinState.send(hWnd, Msg, wParam, a);
		lParam.setLength(0);
		lParam.append(WinState.str(a));
		DllLib.freeHGlobal(a);
		return r;
	}

	public static int SendMessage(int hWnd, int Msg, int wParam, int[] lParam) {
		int a = DllLib.allocHGlobal(4 * lParam.length + 4);
		for (int i = 0; i < lParam.length; i++)
			DllLib.write4(a + 4 * i, lParam[i]);
		int r = WinState.send(hWnd, Msg, wParam, a);
		for (int i = 0; i < lParam.length; i++)
			lParam[i] = DllLib.read4(a + 4 * i);
		DllLib.freeHGlobal(a);
		return r;
	}

	public static int SendMessage(int hWnd, int Msg, int wParam, Object lParam) {
		if (lParam == null) return WinState.send(hWnd, Msg, wParam, 0);
		int a = DllLib.structToPtr(lParam);
		int r = WinState.send(hWnd, Msg, wParam, a);
		DllLib.ptrToStruct(a, lParam);
		DllLib.freeHGlobal(a);
		return r;
	}

	public static boolean PostMessage(int hWnd, int Msg, int wParam, int lParam) {
		if (hWnd != 0 && w(hWnd) == null) {
			DllLib.setLastWin32Error(1400); // ERROR_INVALID_WINDOW_HANDLE
			return false;
		}
		WinState.post(hWnd, Msg, wParam, lParam);
		return true;
	}

	public static void PostQuitMessage(int nExitCode) {
		WinState.post(0, 0x12, nExitCode, 0);
	}

	public static boolean GetMessage(Object lpMsg, int hWnd, int wMsgFilterMin, int wMsgFilterMax) {
		int[] m = WinState.take(hWnd, wMsgFilterMin, wMsgFilterMax, true, true);
		WinState.toMsg(m, lpMsg);
		return m[1] != 0x12;
	}

	public static int DispatchMessage(Object lpMsg) {
		return WinState.dispatch(WinState.fromMsg(lpMsg));
	}

	public static boolean TranslateMessage(Object lpMsg) {
		return WinState.translate(WinState.fromMsg(lpMsg));
	}

	public static boolean IsDialogMessage(int hDlg, Object lpMsg) {
		return WinState.dialogMessage(hDlg, WinState.fromMsg(lpMsg));
	}

	public static int DefWindowProc(int hWnd, int Msg, int wParam, int lParam) {
		return WinState.defProc(hWnd, Msg, wParam, lParam);
	}

	public static int CallWindowProc(int lpPrevWndFunc, int hWnd, int Msg, int wParam, int lParam) {
		return WinState.call(lpPrevWndFunc, hWnd, Msg, wParam, lParam);
	}

	/** Waits on the handles, or until a message is posted that the queue has not been looked at since (returns nCount). */
	public static int MsgWaitForMultipleObjects(int nCount, int[] pHandles, boolean fWaitAll, int dwMilliseconds, int dwWakeMask) {
		// dwWakeMask is ignored, so any posted message ends the wait. Windows wakes only for the
		// QS_ kinds of input named in the mask.
		return Kernel32.waitForObjects(nCount, pHandles, fWaitAll, dwMilliseconds, () -> WinState.posted != WinState.seen);
	}

	public static int MsgWaitForMultipleObjectsEx(int nCount, int[] pHandles, int dwMilliseconds, int dwWakeMask, int dwFlags) {
		return Kernel32.waitForObjects(nCount, pHandles, (dwFlags & 1) != 0, dwMilliseconds,
				() -> (dwFlags & 4) != 0 ? WinState.queued > 0 : WinState.posted != WinState.seen); // MWMO_INPUTAVAILABLE
	}

	// ---------------------------------------------------------------- dialogs

	public static int DialogBoxIndirectParam(int hInstance, int hDialogTemplate, int hWndParent, int lpDialogFunc, int dwInitParam) {
		return WinState.modal(hDialogTemplate, hWndParent, lpDialogFunc, dwInitParam);
	}

	public static int CreateDialogIndirectParam(int hInstance, int lpTemplate, int hWndParent, int lpDialogFunc, int lParamInit) {
		return WinState.createDialog(lpTemplate, hWndParent, lpDialogFunc, lParamInit);
	}

	public static boolean EndDialog(int hDlg, int nResult) {
		return WinState.endDialog(hDlg, nResult);
	}

	public static int DefDlgProc(int hDlg, int Msg, int wParam, int lParam) {
		return WinState.defDlgProc(hDlg, Msg, wParam, lParam);
	}

	static final int[][] BUTTONS = {{1}, {1, 2}, {3, 4, 5}, {6, 7, 2}, {6, 7}, {4, 2}};
	static final String[] NAMES = {"", "OK", "Cancel", "Abort", "Retry", "Ignore", "Yes", "No"};

	/** Prints the box; the console's "click ID" answers it, else its default button does. */
	public static int MessageBox(int hWnd, String lpText, String lpCaption, int uType) {
		// uType 6, MB_CANCELTRYCONTINUE, is clamped to the last row and shows Retry and Cancel,
		// where Windows shows Cancel, Try Again and Continue. The icon, modality and help bits are
		// neither printed nor used.
		int[] b = BUTTONS[Math.min(uType & 0xf, BUTTONS.length - 1)];
		int def = b[Math.min((uType >> 8) & 0xf, b.length - 1)];
		StringBuilder s = new StringBuilder("[message box] ").append(lpCaption == null ? "Error" : lpCaption).append(": ")
				.append(lpText).append(" [");
		for (int i = 0; i < b.length; i++)
			s.append(i > 0 ? ", " : "").append(b[i]).append(' ').append(NAMES[b[i]]).append(b[i] == def ? " (default)" : "");
		System.out.println(s.append(']'));
		if (!WinState.console) return def;
		while (true) {
			String id = WinState.awaitLine("click ");
			if (id == null) return def;
			for (int x : b)
				if (id.trim().equals("" + x)) return x;
			System.out.println("[console] click one of the buttons");
		}
	}

	public static boolean MessageBeep(int uType) {
		// No sound is played, unlike Windows.
		return true;
	}

	// ---------------------------------------------------------------- timers

	public static int SetTimer(int hWnd, int nIDEvent, int uElapse, int lpTimerFunc) {
		return WinState.setTimer(hWnd, nIDEvent, uElapse, lpTimerFunc);
	}

	public static boolean KillTimer(int hWnd, int uIDEvent) {
		return WinState.killTimer(hWnd, uIDEvent);
	}

	// ---------------------------------------------------------------- menus

	static final class Item {
		int id, type, state, sub, data;
		String text = "";
	}

	static final HashMap<Integer, ArrayList<Item>> menus = new HashMap<>();

	static synchronized int newMenu() {
		int h;
		synchronized (WinState.lock) {
			h = WinState.next;
			WinState.next += 4;
		}
		menus.put(h, new ArrayList<>());
		return h;
	}

	public static int CreateMenu() {
		return newMenu();
	}

	public static int CreatePopupMenu() {
		return newMenu();
	}

	public static synchronized boolean DestroyMenu(int hMenu) {
		ArrayList<Item> l = menus.remove(hMenu);
		if (l == null) return false;
		for (Item i : l)
			if (i.sub != 0) DestroyMenu(i.sub);
		return true;
	}

	static synchronized Item find(int hMenu, int item, boolean byPosition) {
		ArrayList<Item> l = menus.get(hMenu);
		if (l == null) return null;
		if (byPosition) return item >= 0 && item < l.size() ? l.get(item) : null;
		for (Item i : l)
			if (i.id == item && i.sub == 0) return i;
		for (Item i : l)
			if (i.sub != 0) {
				Item f = find(i.sub, item, false);
				if (f != null) return f;
			}
		return null;
	}

	static void fill(Item i, Object mii) {
		int mask = WinState.Struct.geti(mii, "fMask");
		if ((mask & 1) != 0) i.state = WinState.Struct.geti(mii, "fState");
		if ((mask & 2) != 0) i.id = WinState.Struct.geti(mii, "wID");
		if ((mask & 4) != 0) i.sub = WinState.Struct.geti(mii, "hSubMenu");
		if ((mask & 0x110) != 0) i.type = WinState.Struct.geti(mii, "fType");
		if ((mask & 0x20) != 0) i.data = WinState.Struct.geti(mii, "dwItemData");
		if ((mask & 0x50) != 0 && (i.type & 0x800) == 0) {
			String t = WinState.Struct.gets(mii, "dwTypeData");
			i.text = t == null ? "" : t;
		}
	}

	public static synchronized boolean InsertMenuItem(int hMenu, int uItem, boolean fByPosition, Object lpmii) {
		ArrayList<Item> l = menus.get(hMenu);
		if (l == null) return false;
		Item i = new Item();
		fill(i, lpmii);
		// By command, only this menu's own items are searched and the last item with that id wins,
		// while Windows also searches submenus. An id not present here appends the item at the
		// end.
		int at = l.size();
		if (fByPosition) at = uItem >= 0 && uItem < l.size() ? uItem : l.size();
		else for (int k = 0; k < l.size(); k++)
			if (l.get(k).id == uItem) at = k;
		l.add(at, i);
		return true;
	}

	public static int InsertMenuItem(int hMenu, int uItem, int fByPosition, Object lpmii) {
		return InsertMenuItem(hMenu, uItem, fByPosition != 0, lpmii) ? 1 : 0;
	}

	public static synchronized int GetMenuItemInfo(int hMenu, int uItem, int fByPosition, Object lpmii) {
		Item i = find(hMenu, uItem, fByPosition != 0);
		if (i == null) return 0;
		int mask = WinState.Struct.geti(lpmii, "fMask");
		if ((mask & 1) != 0) WinState.Struct.set(lpmii, "fState", i.state);
		if ((mask & 2) != 0) WinState.Struct.set(lpmii, "wID", i.id);
		if ((mask & 4) != 0) WinState.Struct.set(lpmii, "hSubMenu", i.sub);
		if ((mask & 0x110) != 0) WinState.Struct.set(lpmii, "fType", i.type);
		if ((mask & 0x20) != 0) WinState.Struct.set(lpmii, "dwItemData", i.data);
		if ((mask & 0x50) != 0) {
			Object t = WinState.Struct.get(lpmii, "dwTypeData");
			if (t instanceof Integer && (Integer) t != 0) WinState.put((Integer) t, WinState.Struct.geti(lpmii, "cch") + 1, i.text);
			else if (!(t instanceof Integer)) WinState.Struct.set(lpmii, "dwTypeData", i.text);
			WinState.Struct.set(lpmii, "cch", i.text.length());
		}
		return 1;
	}

	public static synchronized int SetMenuItemInfo(int hMenu, int uItem, int fByPosition, Object lpmii) {
		Item i = find(hMenu, uItem, fByPosition != 0);
		if (i == null) return 0;
		fill(i, lpmii);
		return 1;
	}

	public static boolean SetMenu(int hWnd, int hMenu) {
		WinState.Wnd w = w(hWnd);
		if (w == null || hMenu != 0 && !menus.containsKey(hMenu)) return false;
		w.menu = hMenu;
		return true;
	}

	public static boolean DrawMenuBar(int hWnd) {
		return w(hWnd) != null;
	}

	/** Prints the menu; the console's "click ID" chooses an item (WM_COMMAND to the owner), "close" or no console nothing. */
	public static boolean TrackPopupMenu(int hMenu, int uFlags, int x, int y, int nReserved, int hWnd, Object prcRect) {
		ArrayList<Item> l = menus.get(hMenu);
		if (l == null) return false;
		StringBuilder s = new StringBuilder("[menu]");
		for (Item i : l)
			if ((i.type & 0x800) == 0) s.append(' ').append(i.id).append(' ').append(i.text.replace("&", "")).append(';');
		System.out.println(s);
		while (WinState.console) {
			String line = WinState.awaitLine("");
			if (line == null || line.equals("close")) return false;
			Item i = line.matches("click -?\\d+") ? find(hMenu, Integer.parseInt(line.substring(6)), false) : null;
			// uFlags is ignored. With TPM_RETURNCMD, Windows returns the chosen id and sends no
			// WM_COMMAND, while this stub always posts WM_COMMAND and returns true.
			if (i != null && (i.state & 3) == 0) return PostMessage(hWnd, 0x111, i.id, 0);
			System.out.println("[console] click one of the items, or close");
		}
		return false;
	}

	/** A MENU resource: header (version, offset), then items: option, id (not for popups), text; MF_END closes a level. */
	public static int LoadMenuIndirect(int lpMenuTemplate) {
		// The header's version word is not read, so every template is parsed as a standard MENU. A
		// MENUEX template (version 1), which Windows also loads, is misread.
		int[] p = {lpMenuTemplate + 4 + DllLib.read2(lpMenuTemplate + 2)};
		int h = newMenu();
		loadItems(h, p);
		return h;
	}

	static void loadItems(int h, int[] p) {
		while (true) {
			Item i = new Item();
			int opt = WinState.rd2(p[0]);
			p[0] += 2;
			if ((opt & 0x10) == 0) {
				i.id = WinState.rd2(p[0]);
				p[0] += 2;
			}
			i.text = WinState.str(p[0]);
			p[0] += 2 * i.text.length() + 2;
			i.type = i.text.length() == 0 && (opt & 0x10) == 0 ? 0x800 : 0;
			i.state = opt & 0x8b;
			if ((opt & 0x10) != 0) {
				i.sub = newMenu();
				loadItems(i.sub, p);
			}
			menus.get(h).add(i);
			if ((opt & 0x80) != 0) return;
		}
	}

	// ---------------------------------------------------------------- accelerators

	static final HashMap<Integer, short[]> accels = new HashMap<>();

	/** From triples (fVirt, key, cmd). */
	public static synchronized int CreateAcceleratorTable(short[] lpaccl, int cEntries) {
		int h;
		synchronized (WinState.lock) {
			h = WinState.next;
			WinState.next += 4;
		}
		accels.put(h, java.util.Arrays.copyOf(lpaccl, 3 * cEntries));
		return h;
	}

	public static synchronized boolean DestroyAcceleratorTable(int hAccel) {
		return accels.remove(hAccel) != null;
	}

	/** A key message that matches an entry (with the shift, control and alt keys as they are now) sends WM_COMMAND. */
	public static boolean TranslateAccelerator(int hWnd, int hAccTable, Object lpMsg) {
		short[] t;
		synchronized (User32.class) {
			t = accels.get(hAccTable);
		}
		int[] m = WinState.fromMsg(lpMsg);
		if (t == null || (m[1] != 0x100 && m[1] != 0x104 && m[1] != 0x102 && m[1] != 0x106)) return false;
		boolean[] k = WinState.keys;
		for (int i = 0; i + 2 < t.length; i += 3) {
			int f = t[i];
			boolean virt = (f & 1) != 0;
			if (virt != (m[1] == 0x100 || m[1] == 0x104) || (t[i + 1] & 0xffff) != m[2]) continue;
			if (virt && (((f & 4) != 0) != k[16] || ((f & 8) != 0) != k[17] || ((f & 16) != 0) != k[18])) continue;
			WinState.send(hWnd, 0x111, WinState.makelong(t[i + 2], 1), 0);
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- MDI

	public static int DefFrameProc(int hWnd, int hWndMDIClient, int uMsg, int wParam, int lParam) {
		WinState.Wnd c = w(hWndMDIClient);
		if (c != null) switch (uMsg) {
		case 0x111: { // WM_COMMAND from the window menu
			int id = WinState.loword(wParam);
			for (WinState.Wnd k : WinState.children(hWndMDIClient))
				if (k.id == id && id >= c.mdiFirst) {
					WinState.send(hWndMDIClient, 0x222, k.hwnd, 0);
					return 0;
				}
			break;
		}
		case 5: // WM_SIZE: the client fills the frame
			SetWindowPos(hWndMDIClient, 0, 0, 0, WinState.loword(lParam), WinState.hiword(lParam), 4);
			return 0;
		case 7: // WM_SETFOCUS
			WinState.setFocus(c.mdiActive != 0 ? c.mdiActive : hWndMDIClient);
			return 0;
		}
		return WinState.defProc(hWnd, uMsg, wParam, lParam);
	}

	public static int DefMDIChildProc(int hWnd, int uMsg, int wParam, int lParam) {
		WinState.Wnd w = w(hWnd);
		if (w != null && uMsg == 0x10) { // WM_CLOSE
			WinState.send(w.parent, 0x221, hWnd, 0);
			return 0;
		}
		if (w != null && uMsg == 7) { // WM_SETFOCUS
			WinState.Wnd c = w(w.parent);
			if (c != null && c.mdiActive != hWnd) WinState.send(w.parent, 0x222, hWnd, 0);
		}
		return WinState.defProc(hWnd, uMsg, wParam, lParam);
	}

	/** Ctrl+F4 closes the active child, Ctrl+F6 activates the next one. */
	public static boolean TranslateMDISysAccel(int hWndClient, Object lpMsg) {
		int[] m = WinState.fromMsg(lpMsg);
		WinState.Wnd c = w(hWndClient);
		if (c == null || m[1] != 0x100 && m[1] != 0x104 || !WinState.keys[17] || c.mdiActive == 0) return false;
		// Windows turns these keys into WM_SYSCOMMAND (SC_CLOSE, SC_NEXTWINDOW or SC_PREVWINDOW)
		// sent to the active child. This stub instead sends WM_CLOSE to the child, or WM_MDINEXT
		// to the client with the shift key as its previous flag.
		if (m[2] == 0x73) WinState.send(c.mdiActive, 0x10, 0, 0); // WM_CLOSE
		else if (m[2] == 0x75) WinState.send(hWndClient, 0x224, c.mdiActive, WinState.keys[16] ? 1 : 0);
		else return false;
		return true;
	}

	// ---------------------------------------------------------------- DDE lParam packing

	static boolean packed(int msg) {
		return msg == 0x3E2 || msg == 0x3E4 || msg == 0x3E5 || msg == 0x3E7; // ADVISE, ACK, DATA, POKE
	}

	static int PackDDElParam(int msg, int uiLo, int uiHi) {
		if (msg == 0x3E8) return uiHi; // EXECUTE: the commands' handle
		if (!packed(msg)) return WinState.makelong(uiLo, uiHi);
		int a = DllLib.allocHGlobal(8);
		DllLib.write4(a, uiLo);
		DllLib.write4(a + 4, uiHi);
		return a;
	}

	public static boolean UnpackDDElParam(int msg, int lParam, int[] puiLo, int[] puiHi) {
		if (packed(msg)) {
			if (lParam == 0) return false;
			puiLo[0] = DllLib.read4(lParam);
			puiHi[0] = DllLib.read4(lParam + 4);
		} else if (msg == 0x3E8) {
			puiLo[0] = 0;
			puiHi[0] = lParam;
		} else {
			puiLo[0] = WinState.loword(lParam);
			puiHi[0] = WinState.hiword(lParam);
		}
		return true;
	}

	static boolean FreeDDElParam(int msg, int lParam) {
		if (packed(msg) && lParam != 0) DllLib.freeHGlobal(lParam);
		return true;
	}

	public static int ReuseDDElParam(int lParam, int msgIn, int msgOut, int uiLo, int uiHi) {
		if (packed(msgIn) && packed(msgOut) && lParam != 0) {
			DllLib.write4(lParam, uiLo);
			DllLib.write4(lParam + 4, uiHi);
			return lParam;
		}
		FreeDDElParam(msgIn, lParam);
		return PackDDElParam(msgOut, uiLo, uiHi);
	}

	// ---------------------------------------------------------------- cursors, icons, colors

	static final HashMap<Integer, String> icons = new HashMap<>();
	static int cursor, cursorCount, cursorX, cursorY;
	static int[] clip;

	static synchronized int icon(String what) {
		int h;
		synchronized (WinState.lock) {
			h = WinState.next;
			WinState.next += 4;
		}
		icons.put(h, what);
		return h;
	}

	static synchronized int system(String kind, int id) {
		for (java.util.Map.Entry<Integer, String> e : icons.entrySet())
			if (e.getValue().equals(kind + id)) return e.getKey();
		return icon(kind + id);
	}

	public static int LoadIcon(int hInstance, int lpIconName) {
		// A non-zero hInstance always gives 0 here, with no last error set, where Windows loads
		// the icon from that module's resources. IDI_SHIELD (32518) also gives 0.
		return hInstance == 0 && lpIconName >= 32512 && lpIconName <= 32517 ? system("icon", lpIconName) : 0;
	}

	public static int LoadCursor(int hInstance, int lpCursorName) {
		return hInstance == 0 && lpCursorName >= 32512 && lpCursorName <= 32651 ? system("cursor", lpCursorName) : 0;
	}

	static int fromFile(String kind, String name) {
		if (name == null || !Kernel32.file(name).isFile()) {
			DllLib.setLastWin32Error(2);
			return 0;
		}
		return icon(kind + name);
	}

	public static int LoadImage(int hinst, String lpszName, int uType, int cxDesired, int cyDesired, int fuLoad) {
		// Without LR_LOADFROMFILE this returns 0, even for the OEM images Windows loads when hinst
		// is 0. The file's contents are never read, so any existing file gives a handle, and the
		// desired size is ignored.
		return (fuLoad & 0x10) != 0 ? fromFile(uType == 1 ? "icon" : uType == 2 ? "cursor" : "bitmap", lpszName) : 0;
	}

	public static int LoadCursorFromFile(String lpFileName) {
		return fromFile("cursor", lpFileName);
	}

	/** An icon from its resource bits (a BITMAPINFOHEADER: the height counts the mask too). */
	public static int CreateIconFromResource(int presbits, int dwResSize, boolean fIcon, int dwVer) {
		// Only a BITMAPINFOHEADER image is accepted. A PNG-compressed icon, which Windows also
		// takes, gives 0, and nothing past the header is checked.
		if (presbits == 0 || dwResSize < 40 || DllLib.read4(presbits) != 40) return 0;
		return icon((fIcon ? "icon " : "cursor ") + DllLib.read4(presbits + 4) + "x" + DllLib.read4(presbits + 8) / 2);
	}

	public static synchronized boolean DestroyIcon(int hIcon) {
		return icons.remove(hIcon) != null;
	}

	public static synchronized boolean DestroyCursor(int hCursor) {
		return icons.remove(hCursor) != null;
	}

	public static synchronized int SetCursor(int hCursor) {
		int old = cursor;
		cursor = hCursor;
		return old;
	}

	public static synchronized int ShowCursor(boolean bShow) {
		return cursorCount += bShow ? 1 : -1;
	}

	public static synchronized boolean GetCursorPos(Object lpPoint) {
		WinState.Struct.set(lpPoint, "x", cursorX);
		WinState.Struct.set(lpPoint, "y", cursorY);
		return true;
	}

	public static synchronized boolean SetCursorPos(int X, int Y) {
		int[] c = clip == null ? new int[] {0, 0, WinState.Screen.CX, WinState.Screen.CY} : clip;
		cursorX = Math.max(c[0], Math.min(c[2] - 1, X));
		cursorY = Math.max(c[1], Math.min(c[3] - 1, Y));
		return true;
	}

	public static synchronized boolean ClipCursor(Object lpRect) {
		clip = lpRect == null ? null : new int[] {WinState.Struct.geti(lpRect, "left"), WinState.Struct.geti(lpRect, "top"),
				WinState.Struct.geti(lpRect, "right"), WinState.Struct.geti(lpRect, "bottom")};
		return SetCursorPos(cursorX, cursorY);
	}

	/** Windows' standard colors, by COLOR_ index. */
	static final int[] COLORS = {0xC0C0C0, 0x808000, 0x800000, 0x808080, 0xC0C0C0, 0xFFFFFF, 0x000000, 0x000000, 0x000000,
			0xFFFFFF, 0xC0C0C0, 0xC0C0C0, 0x808080, 0x800000, 0xFFFFFF, 0xC0C0C0, 0x808080, 0x808080, 0x000000, 0xC0C0C0, 0xFFFFFF,
			0x000000, 0xDFDFDF, 0x000000, 0xE1FFFF};

	public static int GetSysColor(int nIndex) {
		// Indexes past COLOR_INFOBK (24) give 0 here. So COLOR_HOTLIGHT through COLOR_MENUBAR (26
		// to 30), for which Windows returns colors, come out black.
		int c = nIndex >= 0 && nIndex < COLORS.length ? COLORS[nIndex] : 0;
		return (c & 0xff) << 16 | c & 0xff00 | (c >> 16) & 0xff; // COLORREF is 0x00bbggrr
	}

	// ---------------------------------------------------------------- device contexts and drawing helpers

	/** The POINT comes by value as the SDK passes it: x in the low 32 bits, y in the high 32 bits. */
	public static boolean PtInRect(Object lprc, long pt) {
		int x = (int) pt, y = (int) (pt >> 32);
		return x >= WinState.Struct.geti(lprc, "left") && x < WinState.Struct.geti(lprc, "right") && y >= WinState.Struct.geti(lprc, "top")
				&& y < WinState.Struct.geti(lprc, "bottom");
	}

	public static int GetDC(int hWnd) {
		return hWnd != 0 && w(hWnd) == null ? 0 : Gdi32.newDC(hWnd);
	}

	public static int ReleaseDC(int hWnd, int hDC) {
		Gdi32.Obj d = Gdi32.dc(hDC);
		return d != null && d.hwnd == hWnd && Gdi32.DeleteDC(hDC) ? 1 : 0;
	}

	public static boolean DrawIcon(int hDC, int X, int Y, int hIcon) {
		return Gdi32.ok(hDC) && icons.containsKey(hIcon);
	}

	public static boolean DrawIconEx(int hdc, int x, int y, int hIcon, int cx, int cy, int step, int hbr, int flags) {
		return Gdi32.ok(hdc) && icons.containsKey(hIcon);
	}

	public static int FillRect(int hDC, Object lprc, int hbr) {
		return Gdi32.ok(hDC) && Gdi32.obj(hbr) != null ? 1 : 0;
	}

	public static int FrameRect(int hDC, Object lprc, int hbr) {
		return FillRect(hDC, lprc, hbr);
	}

	/** The height of the text in the DC's font; DT_CALCRECT (0x400) sets the rectangle's right and bottom. */
	public static int DrawText(int hDC, String lpString, int nCount, Object lpRect, int uFormat) {
		if (!Gdi32.ok(hDC)) return 0;
		String s = nCount < 0 ? lpString : lpString.substring(0, Math.min(nCount, lpString.length()));
		// Lines are split only at \n, so a \r is measured as a character. DT_WORDBREAK never wraps
		// a line, and an & prefix is counted as a character rather than hidden as Windows does
		// without DT_NOPREFIX.
		String[] lines = (uFormat & 0x20) != 0 ? new String[] {s} : s.split("\n", -1);
		int[] cell = Gdi32.cell(hDC);
		int wide = 0;
		for (String l : lines)
			wide = Math.max(wide, l.length() * cell[0]);
		if ((uFormat & 0x400) != 0) {
			WinState.Struct.set(lpRect, "right", WinState.Struct.geti(lpRect, "left") + wide);
			WinState.Struct.set(lpRect, "bottom", WinState.Struct.geti(lpRect, "top") + lines.length * cell[1]);
		}
		return lines.length * cell[1];
	}

	static int tabbed(int hDC, String s, int n, int nTabs, int[] tabs, int origin) {
		int[] cell = Gdi32.cell(hDC);
		int x = 0, t = 0;
		for (int i = 0; i < Math.min(n, s.length()); i++) {
			if (s.charAt(i) != '\t') x += cell[0];
			else {
				int step = nTabs == 1 ? tabs[0] : 8 * cell[0];
				while (t < nTabs && nTabs > 1 && tabs[t] - origin <= x)
					t++;
				x = nTabs > 1 && t < nTabs ? tabs[t] - origin : (x / step + 1) * step;
			}
		}
		return WinState.makelong(x, cell[1]);
	}

	public static int GetTabbedTextExtent(int hDC, String lpString, int nCount, int nTabPositions, int[] lpnTabStopPositions) {
		return Gdi32.ok(hDC) ? tabbed(hDC, lpString, nCount, nTabPositions, lpnTabStopPositions, 0) : 0;
	}

	public static int TabbedTextOut(int hDC, int X, int Y, String lpString, int nCount, int nTabPositions, int[] lpnTabStopPositions,
			int nTabOrigin) {
		return Gdi32.ok(hDC) ? tabbed(hDC, lpString, nCount, nTabPositions, lpnTabStopPositions, nTabOrigin - X) : 0;
	}
}
