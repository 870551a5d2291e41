// Stand-in for what Windows' USER keeps for a process (used by User32, Comctl32, Comdlg32): the table of windows
// and window classes, the one message queue, dialogs built from DLGTEMPLATE memory, the standard controls' procedures
// and state, timers, menus, and the console that prints what is shown and reads clicks and keystrokes from stdin.
package com.ms.win32;

import com.ms.dll.Callback;
import com.ms.dll.DllLib;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

final class WinState {
	static final Object lock = new Object();
	static final LinkedHashMap<Integer, Wnd> wnds = new LinkedHashMap<>();
	static final HashMap<String, Cls> classes = new HashMap<>();
	static final LinkedList<int[]> queue = new LinkedList<>();
	static final LinkedList<String> lines = new LinkedList<>();
	static final ArrayList<Integer> shown = new ArrayList<>();
	static final HashMap<String, java.util.TimerTask> timers = new HashMap<>();
	static final boolean console = Boolean.getBoolean("welroren.console");
	static final java.util.Timer timerThread = new java.util.Timer("WM_TIMER", true);
	static int next = 0x10000, boxWaiting, focus;
	static volatile int queued, posted, seen; // queue size; messages posted in all, and when the queue was last looked at
	static String pending; // a console line that waits for its window
	static int pendingSeq, shownSeq;
	static String clipboard = "";
	static final boolean[] keys = new boolean[256];

	static final class Cls {
		String name;
		int proc, style, clsExtra, wndExtra, icon, cursor, brush, atom;
		String menu;
	}

	static final class Node {
		int h, parent, state, lParam;
		String text;
	}

	static final class Wnd {
		int hwnd, parent, id, style, ex, proc, x, y, cx, cy, font, icon, menu, userData;
		String cls, kind, text = ""; // kind: the standard class whose procedure serves it (superclassed too)
		HashMap<Integer, Integer> longs = new HashMap<>();
		// control state
		int check, sel = -1, top, lo, hi = 100, pos, freq = 1, page = 20, line = 1, ss, se, limit, lvEx, indent;
		int defId = 1, result, mdiActive, mdiFirst, mdiMenu;
		boolean ended, simple;
		ArrayList<String> items = new ArrayList<>();
		ArrayList<Integer> data = new ArrayList<>(), states = new ArrayList<>();
		ArrayList<String[]> rows = new ArrayList<>();
		ArrayList<String> columns = new ArrayList<>();
		ArrayList<Node> nodes = new ArrayList<>();
		HashMap<Integer, String> parts = new HashMap<>();
		int[] partEdges = new int[0], tabs = new int[0];
	}

	// ---------------------------------------------------------------- memory

	static String str(int addr) {
		return addr == 0 ? null : DllLib.ptrToStringUni(addr);
	}

	static int put(int addr, int max, String s) {
		if (addr == 0 || max <= 0) return 0;
		int n = Math.min(s.length(), max - 1);
		DllLib.copy(s.toCharArray(), 0, addr, n);
		DllLib.write2(addr + 2 * n, (short) 0);
		return n;
	}

	static int newStr(String s) {
		return s == null ? 0 : DllLib.stringToHGlobalUni(s);
	}

	static int rd(int addr) {
		return DllLib.read4(addr);
	}

	static int rd2(int addr) {
		return DllLib.read2(addr) & 0xffff;
	}

	static int loword(int v) {
		return v & 0xffff;
	}

	static int hiword(int v) {
		return (v >>> 16) & 0xffff;
	}

	static int makelong(int lo, int hi) {
		return (lo & 0xffff) | (hi << 16);
	}

	// ---------------------------------------------------------------- classes

	static final String[] STD = {"BUTTON", "EDIT", "STATIC", "LISTBOX", "SCROLLBAR", "COMBOBOX", "RICHEDIT", "MDICLIENT", "#32770",
			"msctls_progress32", "SysListView32", "SysTreeView32", "SysTabControl32", "msctls_statusbar32", "msctls_trackbar32"};

	static final class StdProc extends Callback {
		final String kind;

		StdProc(String kind) {
			this.kind = kind;
		}

		public int callback(int hwnd, int msg, int wParam, int lParam) {
			return WinState.stdProc(kind, hwnd, msg, wParam, lParam);
		}
	}

	static final StdProc[] stdProcs = new StdProc[STD.length];

	static final int desktop;

	static {
		Wnd d = new Wnd();
		d.cls = "#32769";
		d.cx = Screen.CX;
		d.cy = Screen.CY;
		d.style = 0x10000000;
		d.hwnd = desktop = next;
		next += 4;
		wnds.put(desktop, d);
		for (int i = 0; i < STD.length; i++) {
			Cls c = new Cls();
			c.name = STD[i];
			stdProcs[i] = new StdProc(STD[i].toUpperCase());
			c.proc = Callback.addressOf(stdProcs[i]);
			c.wndExtra = i == 8 ? 30 : 0;
			addClass(c);
		}
		if (console) {
			Thread t = new Thread("console") {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
						String l;
						while ((l = in.readLine()) != null) {
							synchronized (lock) {
								lines.add(l.trim());
								lock.notifyAll();
							}
						}
					} catch (java.io.IOException e) {
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	static int addClass(Cls c) {
		synchronized (lock) {
			// A class name that is already registered gives 0, as RegisterClass does, but no last
			// error is set here, unlike Windows, which reports ERROR_CLASS_ALREADY_EXISTS.
			if (classes.containsKey(c.name.toLowerCase())) return 0;
			c.atom = 0xC000 + classes.size();
			classes.put(c.name.toLowerCase(), c);
			return c.atom;
		}
	}

	static Cls findClass(String name) {
		synchronized (lock) {
			if (name == null) return null;
			Cls c = classes.get(name.toLowerCase());
			if (c == null && name.startsWith("#")) for (Cls k : classes.values())
				if (("#" + k.atom).equals(name)) return k;
			return c;
		}
	}

	// ---------------------------------------------------------------- windows

	static Wnd get(int h) {
		synchronized (lock) {
			return wnds.get(h);
		}
	}

	static ArrayList<Wnd> children(int h) {
		ArrayList<Wnd> l = new ArrayList<>();
		synchronized (lock) {
			for (Wnd w : wnds.values())
				if (w.parent == h && h != 0 && (w.style & 0x40000000) != 0) l.add(w);
		}
		return l;
	}

	static Wnd item(int dlg, int id) {
		for (Wnd w : children(dlg)) {
			if (w.id == id) return w;
		}
		for (Wnd w : children(dlg)) {
			Wnd c = item(w.hwnd, id);
			if (c != null) return c;
		}
		return null;
	}

	static boolean isChildOf(int h, int top) {
		Wnd w;
		while (h != 0 && (w = get(h)) != null) {
			if (h == top) return true;
			h = w.parent;
		}
		return false;
	}

	static int call(int proc, int hwnd, int msg, int wp, int lp) {
		return proc == 0 ? 0 : Callback.call(proc, new int[] {hwnd, msg, wp, lp});
	}

	static int send(int hwnd, int msg, int wp, int lp) {
		Wnd w = get(hwnd);
		return w == null ? 0 : call(w.proc, hwnd, msg, wp, lp);
	}

	static int create(int ex, String cls, String text, int style, int x, int y, int cx, int cy, int parent, int menu, int param) {
		Cls c = findClass(cls);
		if (c == null) {
			DllLib.setLastWin32Error(1407);
			return 0;
		}
		Wnd w = new Wnd();
		boolean child = (style & 0x40000000) != 0;
		// CW_USEDEFAULT (Integer.MIN_VALUE) gives a fixed place of 0,0 and three quarters of the
		// screen, 768 by 576 pixels, unlike Windows, which picks a cascading default position and
		// size.
		if (x == Integer.MIN_VALUE) {
			x = 0;
			y = 0;
		}
		if (cx == Integer.MIN_VALUE) {
			cx = Screen.CX * 3 / 4;
			cy = Screen.CY * 3 / 4;
		}
		w.cls = c.name;
		w.text = text == null ? "" : text;
		w.style = style;
		w.ex = ex;
		w.x = x;
		w.y = y;
		w.cx = cx;
		w.cy = cy;
		w.parent = parent;
		w.id = child ? menu : 0;
		w.menu = child ? 0 : menu;
		w.proc = c.proc;
		synchronized (lock) {
			w.hwnd = next;
			next += 4;
			wnds.put(w.hwnd, w);
		}
		int cs = DllLib.allocHGlobal(48), pName = newStr(text), pCls = newStr(cls);
		// Laid out as CREATESTRUCT; no instance handle is taken in, so hInstance is always
		// 0x400000, where Windows passes the one given to CreateWindowEx.
		int[] f = {param, 0x400000, menu, parent, cy, cx, y, x, style, pName, pCls, ex};
		for (int i = 0; i < f.length; i++)
			DllLib.write4(cs + 4 * i, f[i]);
		int h = w.hwnd;
		boolean ok = send(h, 0x81, 0, cs) != 0 && send(h, 1, 0, cs) != -1; // WM_NCCREATE, WM_CREATE
		DllLib.freeHGlobal(cs);
		if (pName != 0) DllLib.freeHGlobal(pName);
		if (pCls != 0) DllLib.freeHGlobal(pCls);
		if (!ok) {
			destroy(h);
			return 0;
		}
		// Instead of painting, a visible top-level or MDI child window is printed to stdout with
		// its controls and becomes the active window.
		if ((style & 0x10000000) != 0 && (!child || (ex & 0x40) != 0) && get(h) != null) printShown(w);
		return h;
	}

	static boolean destroy(int h) {
		Wnd w = get(h);
		if (w == null) return false;
		send(h, 2, 0, 0); // WM_DESTROY
		ArrayList<Wnd> owned = new ArrayList<>();
		synchronized (lock) {
			for (Wnd o : wnds.values())
				if (o.parent == h) owned.add(o);
		}
		for (Wnd o : owned)
			destroy(o.hwnd);
		send(h, 0x82, 0, 0); // WM_NCDESTROY
		synchronized (lock) {
			wnds.remove(h);
			shown.remove((Integer) h);
			if (focus == h) focus = 0;
			killTimers(h);
			lock.notifyAll();
		}
		return true;
	}

	static boolean visible(Wnd w) {
		return (w.style & 0x10000000) != 0;
	}

	static boolean show(int h, int cmd) {
		Wnd w = get(h);
		if (w == null) return false;
		boolean was = visible(w);
		// Only 0 (SW_HIDE) hides and any other command just shows the window, so minimizing,
		// maximizing and restoring change neither place nor size, unlike ShowWindow.
		if (cmd == 0) {
			w.style &= ~0x10000000;
			synchronized (lock) {
				shown.remove((Integer) h);
			}
		} else {
			w.style |= 0x10000000;
			if (((w.style & 0x40000000) == 0 || (w.ex & 0x40) != 0) && !was) printShown(w);
		}
		return was;
	}

	static int active() {
		synchronized (lock) {
			for (int i = shown.size() - 1; i >= 0; i--) {
				Wnd w = wnds.get(shown.get(i));
				if (w != null && visible(w)) return w.hwnd;
			}
			return 0;
		}
	}

	static void activate(int h) {
		synchronized (lock) {
			if (wnds.get(h) == null) return;
			shown.remove((Integer) h);
			shown.add(h);
		}
	}

	// ---------------------------------------------------------------- console output

	static void printShown(Wnd w) {
		activate(w.hwnd);
		synchronized (lock) {
			shownSeq++;
			lock.notifyAll();
		}
		StringBuilder b = new StringBuilder("[window ").append(w.hwnd).append("] ").append(w.text);
		describe(w.hwnd, b);
		System.out.println(b);
	}

	static void describe(int h, StringBuilder b) {
		for (Wnd c : children(h)) {
			b.append("\n  ").append(c.id).append(' ').append(c.kind != null ? c.kind : c.cls).append(" \"").append(text(c)).append('"');
			String s = state(c);
			if (s.length() > 0) b.append(' ').append(s);
			if ((c.style & 0x8000000) != 0) b.append(" disabled");
			if (!visible(c)) b.append(" hidden");
			describe(c.hwnd, b);
		}
	}

	static String text(Wnd w) {
		String t = w.text;
		if ("COMBOBOX".equals(w.kind) && w.sel >= 0 && w.sel < w.items.size()) t = w.items.get(w.sel);
		return t.replace("\r", "").replace("\n", " / ");
	}

	static String state(Wnd w) {
		String k = w.kind == null ? "" : w.kind;
		int type = w.style & 0xf;
		if (k.equals("BUTTON") && (type >= 2 && type <= 6 || type == 9))
			return w.check == 1 ? "checked" : w.check == 2 ? "indeterminate" : "unchecked";
		if (k.equals("COMBOBOX") || k.equals("LISTBOX") || k.equals("SYSTABCONTROL32"))
			return "items " + w.items + " selected " + w.sel;
		if (k.equals("MSCTLS_PROGRESS32") || k.equals("MSCTLS_TRACKBAR32")) return w.pos + " of " + w.lo + ".." + w.hi;
		if (k.equals("SYSLISTVIEW32")) {
			StringBuilder b = new StringBuilder("rows");
			for (int i = 0; i < w.rows.size(); i++)
				b.append(' ').append(java.util.Arrays.asList(w.rows.get(i))).append((w.states.get(i) & 2) != 0 ? "*" : "");
			return b.toString();
		}
		if (k.equals("MSCTLS_STATUSBAR32")) return "parts " + w.parts;
		if (k.equals("SYSTREEVIEW32")) {
			StringBuilder b = new StringBuilder("nodes");
			for (Node n : w.nodes)
				b.append(' ').append(n.text);
			return b.toString();
		}
		return "";
	}

	// ---------------------------------------------------------------- the queue

	static void post(int hwnd, int msg, int wp, int lp) {
		synchronized (lock) {
			// The time is the low 32 bits of wall-clock milliseconds, unlike Windows, where
			// MSG.time counts milliseconds since the system started.
			queue.add(new int[] {hwnd, msg, wp, lp, (int) System.currentTimeMillis()});
			queued = queue.size();
			posted++;
			lock.notifyAll();
		}
		Kernel32.wakeWaiters();
	}

	static boolean matches(int[] m, int hwnd, int min, int max) {
		// A filter window of -1 matches messages for every window here, unlike PeekMessage, where
		// -1 selects only messages that have no window.
		if (hwnd != 0 && hwnd != -1 && m[0] != hwnd && !isChildOf(m[0], hwnd)) return false;
		return min == 0 && max == 0 || m[1] >= min && m[1] <= max;
	}

	/** The next message for the filter; blocks when block is set, else null when there is none. */
	static int[] take(int hwnd, int min, int max, boolean remove, boolean block) {
		while (true) {
			String line = null;
			synchronized (lock) {
				seen = posted;
				// Messages come out strictly first in, first out; Windows returns posted messages
				// ahead of input and WM_PAINT and WM_TIMER only when nothing else waits.
				for (int[] m : queue) {
					if (matches(m, hwnd, min, max)) {
						if (remove) queue.remove(m);
						queued = queue.size();
						if (m[1] == 0x100 || m[1] == 0x104) keys[m[2] & 0xff] = true;
						if (m[1] == 0x101 || m[1] == 0x105) keys[m[2] & 0xff] = false;
						return m;
					}
				}
				if (console && boxWaiting == 0 && pending != null && pendingSeq != shownSeq) {
					line = pending;
					pending = null;
				} else if (console && boxWaiting == 0 && pending == null && !lines.isEmpty()) line = lines.removeFirst();
				else {
					if (!block) return null;
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return new int[] {0, 0x12, 0, 0, 0};
					}
				}
			}
			if (line != null) command(line);
		}
	}

	static int dispatch(int[] m) {
		if (m[1] == 0x113 && m[3] != 0) return call(m[3], m[0], m[1], m[2], (int) System.currentTimeMillis());
		return send(m[0], m[1], m[2], m[3]);
	}

	static void toMsg(int[] m, Object msg) {
		// Only these five fields are filled and MSG.pt is left as it was, unlike GetMessage, which
		// stores the cursor position.
		Struct.set(msg, "hwnd", m[0]);
		Struct.set(msg, "message", m[1]);
		Struct.set(msg, "wParam", m[2]);
		Struct.set(msg, "lParam", m[3]);
		Struct.set(msg, "time", m[4]);
	}

	static int[] fromMsg(Object msg) {
		return new int[] {Struct.geti(msg, "hwnd"), Struct.geti(msg, "message"), Struct.geti(msg, "wParam"), Struct.geti(msg, "lParam"),
				Struct.geti(msg, "time")};
	}

	static boolean translate(int[] m) {
		if (m[1] != 0x100 && m[1] != 0x104) return false;
		int k = m[2], c;
		boolean shift = keys[16];
		// Only letters, digits, space, backspace, tab, enter and escape give a character, and
		// shift is the only modifier read: 'A' without shift gives 65 + 32 = 'a'. Windows maps
		// every key through the keyboard layout, Caps Lock and Ctrl included.
		if (k >= 'A' && k <= 'Z') c = shift ? k : k + 32;
		else if (k >= '0' && k <= '9' || k == 32 || k == 8 || k == 9 || k == 13 || k == 27) c = k;
		else return false;
		post(m[0], m[1] == 0x100 ? 0x102 : 0x106, c, m[3]);
		return true;
	}

	static boolean dialogMessage(int dlg, int[] m) {
		if (get(dlg) == null || !isChildOf(m[0], dlg)) return false;
		if (m[1] == 0x100) {
			Wnd f = get(focus);
			boolean wantsReturn = f != null && "EDIT".equals(f.kind) && (f.style & 0x1004) == 0x1004;
			// Only Enter, Escape and Tab get dialog handling here; IsDialogMessage also moves
			// through groups with the arrow keys and handles mnemonics.
			if (m[2] == 13 && !wantsReturn) {
				Wnd d = get(dlg);
				int id = hiword(send(dlg, 0x400, 0, 0)) == 0x534B ? loword(send(dlg, 0x400, 0, 0)) : d.defId;
				Wnd b = item(dlg, id);
				if (b == null || (b.style & 0x8000000) == 0) send(dlg, 0x111, makelong(id, 0), b == null ? 0 : b.hwnd);
				return true;
			}
			if (m[2] == 27) {
				Wnd b = item(dlg, 2);
				send(dlg, 0x111, makelong(2, 0), b == null ? 0 : b.hwnd);
				return true;
			}
			if (m[2] == 9) {
				nextTab(dlg, keys[16]);
				return true;
			}
		}
		translate(m);
		dispatch(m);
		return true;
	}

	static void nextTab(int dlg, boolean back) {
		ArrayList<Wnd> stops = new ArrayList<>();
		collectTabs(dlg, stops);
		if (stops.isEmpty()) return;
		int i = stops.indexOf(get(focus));
		i = i < 0 ? 0 : (i + (back ? stops.size() - 1 : 1)) % stops.size();
		setFocus(stops.get(i).hwnd);
	}

	static void collectTabs(int h, ArrayList<Wnd> l) {
		for (Wnd c : children(h)) {
			if ((c.style & 0x10000) != 0 && visible(c) && (c.style & 0x8000000) == 0) l.add(c);
			collectTabs(c.hwnd, l);
		}
	}

	static int setFocus(int h) {
		int old = focus;
		if (h != 0 && get(h) == null) return 0;
		if (old == h) return old;
		if (old != 0) send(old, 8, h, 0); // WM_KILLFOCUS
		focus = h;
		if (h != 0) send(h, 7, old, 0); // WM_SETFOCUS
		return old;
	}

	// ---------------------------------------------------------------- dialogs

	static int units() {
		// Fixed base units of 8 by 16 pixels, unlike GetDialogBaseUnits, which derives them from
		// the system font.
		return makelong(8, 16);
	}

	/** Creates a dialog from the DLGTEMPLATE at tmpl; returns its handle or 0. */
	static int createDialog(int tmpl, int owner, int dlgProc, int initParam) {
		int style = rd(tmpl), ex = rd(tmpl + 4), count = rd2(tmpl + 8);
		int x = (short) rd2(tmpl + 10), y = (short) rd2(tmpl + 12), cx = (short) rd2(tmpl + 14), cy = (short) rd2(tmpl + 16);
		int[] p = {tmpl + 18};
		szOrOrd(p); // the menu
		Object cls = szOrOrd(p), title = szOrOrd(p);
		int font = 0, bx = 8, by = 16;
		if ((style & 0x40) != 0) { // DS_SETFONT
			int pt = rd2(p[0]);
			p[0] += 2;
			String face = (String) szOrOrd(p);
			// Points become pixels at 96 DPI, rounded: 8 pt gives (768 + 36) / 72 = 11 pixels, so
			// the base units are 6 by 13; Windows measures the font's average character width
			// rather than halving the height.
			int h = (pt * Screen.DPI + 36) / 72;
			font = Gdi32.newFont(-h, 400, face);
			by = h + 2;
			bx = (h + 1) / 2;
		}
		// A class that the template gives as an ordinal is ignored and #32770 is used instead,
		// unlike Windows, which uses the class with that atom.
		String clsName = cls instanceof String && ((String) cls).length() > 0 ? (String) cls : "#32770";
		Wnd o = get(owner);
		int ox = 0, oy = 0;
		if (o != null) {
			int[] r = rect(owner);
			ox = r[0];
			oy = r[1];
		}
		int h = create(ex, clsName, title instanceof String ? (String) title : "", style & ~0x10000000, ox + x * bx / 4, oy + y * by / 8,
				cx * bx / 4, cy * by / 8, owner, 0, 0);
		if (h == 0) return 0;
		Wnd d = get(h);
		d.longs.put(4, dlgProc);
		d.longs.put(-100, makelong(bx, by));
		d.font = font;
		if (font != 0) send(h, 0x30, font, 0);
		for (int i = 0; i < count; i++) {
			p[0] = tmpl + ((p[0] - tmpl + 3) & ~3);
			int is = rd(p[0]), iex = rd(p[0] + 4);
			int ix = (short) rd2(p[0] + 8), iy = (short) rd2(p[0] + 10), icx = (short) rd2(p[0] + 12), icy = (short) rd2(p[0] + 14);
			int id = rd2(p[0] + 16);
			p[0] += 18;
			Object ic = szOrOrd(p), it = szOrOrd(p);
			int n = rd2(p[0]), data = n == 0 ? 0 : p[0];
			p[0] += n + 2;
			String icName = ic instanceof String ? (String) ic : ORD[Math.max(0, Math.min((Integer) ic - 0x80, ORD.length - 1))];
			int c = create(iex, icName, it instanceof String ? (String) it : "", is | 0x40000000, ix * bx / 4, iy * by / 8,
					icx * bx / 4, icy * by / 8, h, id, data);
			if (c == 0 && (style & 0x10) == 0) { // DS_NOFAILCREATE
				System.out.println("[dialog] cannot create control " + id + " of class " + icName);
				destroy(h);
				return 0;
			}
			if (c != 0 && font != 0) send(c, 0x30, font, 0);
		}
		ArrayList<Wnd> stops = new ArrayList<>();
		collectTabs(h, stops);
		int first = stops.isEmpty() ? 0 : stops.get(0).hwnd;
		if (send(h, 0x110, first, initParam) != 0 && first != 0) setFocus(first); // WM_INITDIALOG
		if (get(h) != null && (style & 0x10000000) != 0) show(h, 1);
		return get(h) == null ? 0 : h;
	}

	static final String[] ORD = {"BUTTON", "EDIT", "STATIC", "LISTBOX", "SCROLLBAR", "COMBOBOX"};

	static Object szOrOrd(int[] p) {
		int w = rd2(p[0]);
		if (w == 0xffff) {
			p[0] += 4;
			return rd2(p[0] - 2);
		}
		String s = str(p[0]);
		p[0] += 2 * s.length() + 2;
		return s;
	}

	static int modal(int tmpl, int owner, int dlgProc, int initParam) {
		int h = createDialog(tmpl, owner, dlgProc, initParam);
		if (h == 0) return -1;
		Wnd d = get(h);
		boolean ownerOn = owner != 0 && get(owner) != null && (get(owner).style & 0x8000000) == 0;
		if (ownerOn) get(owner).style |= 0x8000000;
		if (!d.ended && !visible(d)) show(h, 1);
		while (!d.ended && get(h) != null) {
			int[] m = take(0, 0, 0, true, true);
			if (m[1] == 0x12) {
				post(0, 0x12, m[2], 0);
				break;
			}
			if (!dialogMessage(h, m)) {
				translate(m);
				dispatch(m);
			}
		}
		if (ownerOn && get(owner) != null) get(owner).style &= ~0x8000000;
		destroy(h);
		return d.result;
	}

	static int defDlgProc(int h, int msg, int wp, int lp) {
		Wnd d = get(h);
		if (d == null) return 0;
		Integer proc = d.longs.get(4);
		if (proc != null && proc != 0) {
			int r = call(proc, h, msg, wp, lp);
			if (r != 0) {
				if (msg == 0x110 || msg >= 0x132 && msg <= 0x138 || msg == 0x39 || msg == 0x2e || msg == 0x2f || msg == 0x37) return r;
				Integer res = d.longs.get(0);
				return res == null ? 0 : res;
			}
		}
		switch (msg) {
		case 0x10: { // WM_CLOSE
			Wnd b = item(h, 2);
			if (b == null || (b.style & 0x8000000) == 0) post(h, 0x111, makelong(2, 0), b == null ? 0 : b.hwnd);
			return 0;
		}
		case 0x400: // DM_GETDEFID
			return makelong(d.defId, 0x534B);
		case 0x401: // DM_SETDEFID
			d.defId = wp;
			return 1;
		case 0x28: // WM_NEXTDLGCTL
			if (lp != 0) setFocus(wp);
			else nextTab(h, wp != 0);
			return 0;
		case 0x110:
			return 1;
		}
		return defProc(h, msg, wp, lp);
	}

	static boolean endDialog(int h, int result) {
		Wnd d = get(h);
		if (d == null) return false;
		d.result = result;
		d.ended = true;
		post(h, 0, 0, 0); // WM_NULL wakes the dialog's loop
		return true;
	}

	static int[] rect(int h) {
		int x = 0, y = 0;
		Wnd w = get(h), t = w;
		while (t != null) {
			x += t.x;
			y += t.y;
			t = (t.style & 0x40000000) != 0 ? get(t.parent) : null;
		}
		return w == null ? new int[4] : new int[] {x, y, x + w.cx, y + w.cy};
	}

	// ---------------------------------------------------------------- default procedures

	static int defProc(int h, int msg, int wp, int lp) {
		Wnd w = get(h);
		if (w == null) return 0;
		switch (msg) {
		case 0x81: // WM_NCCREATE
			return 1;
		case 0xC: // WM_SETTEXT
			w.text = lp == 0 ? "" : str(lp);
			return 1;
		case 0xD: // WM_GETTEXT
			return put(lp, wp, w.text);
		case 0xE: // WM_GETTEXTLENGTH
			return w.text.length();
		case 0x10: // WM_CLOSE
			destroy(h);
			return 0;
		case 0x11: // WM_QUERYENDSESSION
			return 1;
		case 0x30: // WM_SETFONT
			w.font = wp;
			return 0;
		case 0x31: // WM_GETFONT
			return w.font;
		}
		// Any message not listed returns 0 without the default work DefWindowProc does, such as
		// painting, sizing or WM_SYSCOMMAND.
		return 0;
	}

	static int stdProc(String kind, int h, int msg, int wp, int lp) {
		Wnd w = get(h);
		if (w == null) return 0;
		if (w.kind == null) w.kind = kind;
		switch (kind) {
		case "BUTTON":
			return button(w, msg, wp, lp);
		case "EDIT":
		case "RICHEDIT":
			return edit(w, msg, wp, lp);
		case "STATIC":
			if (msg == 0x170) { // STM_SETICON
				int old = w.icon;
				w.icon = wp;
				return old;
			}
			break;
		case "LISTBOX":
			int r = list(w, msg, wp, lp, LB);
			if (r != NONE) return r;
			break;
		case "COMBOBOX":
			if (msg == 0xD || msg == 0xE) {
				String t = (w.style & 3) == 3 && w.sel >= 0 && w.sel < w.items.size() ? w.items.get(w.sel) : w.text;
				return msg == 0xD ? put(lp, wp, t) : t.length();
			}
			r = list(w, msg, wp, lp, CB);
			if (r != NONE) return r;
			break;
		case "#32770":
			return defDlgProc(h, msg, wp, lp);
		case "MDICLIENT":
			return Comctl32.mdiClient(w, msg, wp, lp);
		default:
			r = Comctl32.control(kind, w, msg, wp, lp);
			if (r != NONE) return r;
		}
		return defProc(h, msg, wp, lp);
	}

	static final int NONE = 0x80000001;

	static int button(Wnd w, int msg, int wp, int lp) {
		switch (msg) {
		case 0xF0: // BM_GETCHECK
			return w.check;
		case 0xF1: // BM_SETCHECK
			w.check = wp;
			return 0;
		case 0xF5: // BM_CLICK: what a test posts for a click
			click(w);
			return 0;
		}
		return defProc(w.hwnd, msg, wp, lp);
	}

	/** What a mouse click on a button does: auto check boxes and radio buttons change, the parent hears BN_CLICKED. */
	static void click(Wnd b) {
		int type = b.style & 0xf;
		if (type == 3) b.check = b.check == 0 ? 1 : 0; // BS_AUTOCHECKBOX
		else if (type == 6) b.check = (b.check + 1) % 3; // BS_AUTO3STATE
		else if (type == 9) { // BS_AUTORADIOBUTTON: the others of its group go off
			ArrayList<Wnd> sibs = children(b.parent);
			int i = sibs.indexOf(b), s = i, e = i;
			while (s > 0 && (sibs.get(s).style & 0x20000) == 0) s--;
			while (e + 1 < sibs.size() && (sibs.get(e + 1).style & 0x20000) == 0) e++;
			for (int k = s; k <= e; k++)
				if ("BUTTON".equals(sibs.get(k).kind) && (sibs.get(k).style & 0xf) == 9) sibs.get(k).check = 0;
			b.check = 1;
		}
		send(b.parent, 0x111, makelong(b.id, 0), b.hwnd); // BN_CLICKED
	}

	static int edit(Wnd w, int msg, int wp, int lp) {
		int n = w.text.length();
		switch (msg) {
		case 0xC5: // EM_LIMITTEXT
			w.limit = wp;
			return 0;
		case 0xB1: // EM_SETSEL
			w.ss = wp < 0 ? n : Math.min(wp, n);
			w.se = lp < 0 ? n : Math.min(lp, n);
			return 1;
		case 0x301: // WM_COPY
		case 0x300: // WM_CUT
		case 0x303: { // WM_CLEAR
			int a = Math.min(w.ss, w.se), b = Math.max(w.ss, w.se);
			a = Math.min(a, n);
			b = Math.min(b, n);
			// Cut and copy go to a string held in this process, not to the system clipboard that
			// Windows edit controls use.
			if (msg != 0x303) clipboard = w.text.substring(a, b);
			if (msg != 0x301) replace(w, a, b, "");
			return 0;
		}
		case 0x302: // WM_PASTE
			replace(w, Math.min(Math.min(w.ss, w.se), n), Math.min(Math.max(w.ss, w.se), n), clipboard);
			return 0;
		case 0xC: // WM_SETTEXT: a single-line edit tells its parent
			defProc(w.hwnd, msg, wp, lp);
			// Text set this way is cut to the EM_LIMITTEXT length, unlike Windows, where that
			// limit does not apply to WM_SETTEXT.
			if (w.limit > 0 && w.text.length() > w.limit) w.text = w.text.substring(0, w.limit);
			w.ss = w.se = 0;
			if ((w.style & 4) == 0 && "EDIT".equals(w.kind)) send(w.parent, 0x111, makelong(w.id, 0x300), w.hwnd);
			return 1;
		}
		return defProc(w.hwnd, msg, wp, lp);
	}

	static void replace(Wnd w, int a, int b, String s) {
		w.text = w.text.substring(0, a) + s + w.text.substring(b);
		w.ss = w.se = a + s.length();
		send(w.parent, 0x111, makelong(w.id, 0x300), w.hwnd); // EN_CHANGE
	}

	// list operations, indexed by the same position in LB and CB
	static final int[] LB = {0x180, 0x181, 0x182, 0x184, 0x186, 0x188, 0x189, 0x18A, 0x18B, 0x18C, 0x18F, 0x1A2, 0x199, 0x19A,
			-1, 0x187, 0x18E, 0x197, 0x190, 0x191, 0x19B, 0x192, 0x1A9};
	static final int[] CB = {-1, 0x14A, -1, 0x14B, 0x14E, 0x147, -1, -1, -1, -1, 0x14C, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	static int list(Wnd w, int msg, int wp, int lp, int[] codes) {
		int op = -1;
		for (int i = 0; i < codes.length; i++)
			if (codes[i] == msg) op = i;
		int n = w.items.size();
		boolean multi = (w.style & 0x808) != 0 && codes == LB;
		switch (op) {
		case 0: // ADDSTRING
		case 1: { // INSERTSTRING
			String s = str(lp);
			int at = op == 1 && wp >= 0 && wp <= n ? wp : n;
			if (op == 0 && (w.style & 2) != 0) // sorted
				for (at = 0; at < n && w.items.get(at).compareToIgnoreCase(s) <= 0; at++) ;
			w.items.add(at, s);
			w.data.add(at, 0);
			w.states.add(at, 0);
			if (w.sel >= at) w.sel++;
			return at;
		}
		case 2: // DELETESTRING
			if (wp < 0 || wp >= n) return -1;
			w.items.remove(wp);
			w.data.remove(wp);
			w.states.remove(wp);
			if (w.sel == wp) w.sel = -1;
			else if (w.sel > wp) w.sel--;
			return n - 1;
		case 3: // RESETCONTENT
			w.items.clear();
			w.data.clear();
			w.states.clear();
			w.sel = -1;
			w.top = 0;
			return 0;
		case 4: // SETCURSEL
			w.sel = wp >= 0 && wp < n ? wp : -1;
			if (codes == CB && w.sel >= 0) w.text = w.items.get(w.sel);
			return w.sel == -1 && wp != -1 ? -1 : w.sel;
		case 5: // GETCURSEL
			return w.sel;
		case 6: // GETTEXT
			return wp < 0 || wp >= n ? -1 : put(lp, Integer.MAX_VALUE / 4, w.items.get(wp));
		case 7: // GETTEXTLEN
			return wp < 0 || wp >= n ? -1 : w.items.get(wp).length();
		case 8: // GETCOUNT
			return n;
		case 9: // SELECTSTRING
		case 10: // FINDSTRING
		case 11: { // FINDSTRINGEXACT
			String s = str(lp).toLowerCase();
			for (int k = 0; k < n; k++) {
				int i = (wp + 1 + k) % n;
				if (wp < 0) i = k;
				String t = w.items.get(i).toLowerCase();
				if (op == 11 ? t.equals(s) : t.startsWith(s)) {
					if (op == 9) w.sel = i;
					return i;
				}
			}
			return -1;
		}
		case 12: // GETITEMDATA
			return wp < 0 || wp >= n ? -1 : w.data.get(wp);
		case 13: // SETITEMDATA
			if (wp < 0 || wp >= n) return -1;
			w.data.set(wp, lp);
			return 1;
		case 15: // LB_GETSEL
			return lp < 0 || wp >= n ? -1 : multi ? w.states.get(wp) : w.sel == wp ? 1 : 0;
		case 16: // LB_GETTOPINDEX
			return w.top;
		case 17: // LB_SETTOPINDEX
			w.top = wp;
			return 0;
		case 18: { // LB_GETSELCOUNT
			if (!multi) return -1;
			int c = 0;
			for (int s : w.states)
				c += s;
			return c;
		}
		case 19: { // LB_GETSELITEMS
			if (!multi) return -1;
			int c = 0;
			for (int i = 0; i < n && c < wp; i++)
				if (w.states.get(i) != 0) DllLib.write4(lp + 4 * c++, i);
			return c;
		}
		case 20: // LB_SELITEMRANGE
			for (int i = loword(lp); i <= hiword(lp) && i < n; i++)
				w.states.set(i, wp != 0 ? 1 : 0);
			return multi ? 0 : -1;
		case 21: // LB_SETTABSTOPS
			w.tabs = new int[wp];
			for (int i = 0; i < wp; i++)
				w.tabs[i] = rd(lp + 4 * i);
			return 1;
		case 22: { // LB_ITEMFROMPOINT: items are 13 pixels high
			int i = w.top + hiword(lp) / 13;
			return i < n ? i : makelong(Math.max(n - 1, 0), 1);
		}
		}
		switch (msg) {
		case 0x141: // CB_LIMITTEXT
			w.limit = wp;
			return 1;
		case 0x140: // CB_GETEDITSEL
			return makelong(w.ss, w.se);
		case 0x160: { // CB_SETDROPPEDWIDTH
			int old = w.lo;
			w.lo = wp;
			return old == 0 ? w.cx : old;
		}
		case 0x152: { // CB_GETDROPPEDCONTROLRECT
			int[] r = rect(w.hwnd);
			int[] f = {r[0], r[1], r[0] + Math.max(w.cx, w.lo), r[3]};
			for (int i = 0; i < 4; i++)
				DllLib.write4(lp + 4 * i, f[i]);
			return 1;
		}
		}
		return NONE;
	}

	// ---------------------------------------------------------------- timers

	static int setTimer(int hwnd, int id, int ms, int proc) {
		if (hwnd != 0 && get(hwnd) == null) return 0;
		if (hwnd == 0) synchronized (lock) {
			id = next;
			next += 4;
		}
		final int h = hwnd, i = id, p = proc;
		java.util.TimerTask t = new java.util.TimerTask() {
			public void run() {
				synchronized (lock) {
					for (int[] m : queue)
						if (m[1] == 0x113 && m[0] == h && m[2] == i) return;
				}
				post(h, 0x113, i, p);
			}
		};
		synchronized (lock) {
			java.util.TimerTask old = timers.put(h + ":" + i, t);
			if (old != null) old.cancel();
		}
		timerThread.schedule(t, Math.max(ms, 10), Math.max(ms, 10));
		return hwnd == 0 ? id : Math.max(id, 1);
	}

	static boolean killTimer(int hwnd, int id) {
		synchronized (lock) {
			java.util.TimerTask t = timers.remove(hwnd + ":" + id);
			if (t == null) return false;
			t.cancel();
			queue.removeIf(m -> m[1] == 0x113 && m[0] == hwnd && m[2] == id);
			queued = queue.size();
			return true;
		}
	}

	static void killTimers(int hwnd) {
		synchronized (lock) {
			for (String k : timers.keySet().toArray(new String[0]))
				if (k.startsWith(hwnd + ":")) killTimer(hwnd, Integer.parseInt(k.substring(k.indexOf(':') + 1)));
		}
	}

	// ---------------------------------------------------------------- console input

	/** Applies one console line to the active window, on the thread that runs the message loop. */
	static void command(String line) {
		// Clicks and keystrokes come from console lines such as "click 1" or "type 3 hello"
		// instead of the mouse and keyboard; a line naming a control the active window lacks waits
		// in pending until another window is shown.
		String[] a = line.split(" ", 3);
		int act = active();
		try {
			if (!a[0].matches("click|type|pick|close") || a.length < 2 && !a[0].equals("close")) throw new IllegalArgumentException();
			int id = a.length < 2 ? 0 : Integer.parseInt(a[1]);
			Wnd c = item(act, id);
			User32.Item m = c == null && act != 0 && a[0].equals("click") ? User32.find(get(act).menu, id, false) : null;
			if (m != null) { // an item of its menu bar, chosen
				if ((m.state & 3) != 0) System.out.println("[console] " + id + " is disabled");
				else send(act, 0x111, makelong(id, 0), 0);
				return;
			}
			if (act == 0 || c == null && !a[0].equals("close") && !(a[0].equals("click") && (id == 1 || id == 2))) {
				synchronized (lock) { // kept until a window with that control is shown
					pending = line;
					pendingSeq = shownSeq;
				}
				return;
			}
			if (a[0].equals("close")) send(act, 0x10, 0, 0);
			else if (a[0].equals("click")) {
				if (c == null) send(act, 0x111, makelong(id, 0), 0);
				else if ((c.style & 0x8000000) != 0) System.out.println("[console] " + id + " is disabled");
				else click(c);
			} else if (a[0].equals("type")) {
				int s = newStr(a.length > 2 ? a[2] : "");
				send(c.hwnd, 0xC, 0, s);
				DllLib.freeHGlobal(s);
				if ((c.style & 4) != 0 || !"EDIT".equals(c.kind)) send(c.parent, 0x111, makelong(id, 0x300), c.hwnd); // EN_CHANGE
			} else if (a[0].equals("pick")) {
				int i = Integer.parseInt(a[2]);
				if ("SYSLISTVIEW32".equals(c.kind)) {
					for (int k = 0; k < c.states.size(); k++) {
						int old = c.states.get(k), now = k == i ? old | 3 : old & ~3;
						c.states.set(k, now);
						if (now != old) Comctl32.notifyParent(c, -101, k, now, old); // LVN_ITEMCHANGED
					}
				} else {
					c.sel = i >= 0 && i < c.items.size() ? i : -1;
					send(c.parent, 0x111, makelong(id, 1), c.hwnd); // CBN_SELCHANGE / LBN_SELCHANGE
				}
			}
		} catch (RuntimeException e) {
			System.out.println("[console] not understood: " + line + " (click ID | type ID TEXT | pick ID INDEX | close)");
		}
	}

	/** Waits for a console line that starts with the prefix; returns the rest. */
	static String awaitLine(String prefix) {
		synchronized (lock) {
			boxWaiting++;
			try {
				while (true) {
					while (lines.isEmpty() && pending == null)
						lock.wait();
					String l = pending != null ? pending : lines.removeFirst();
					pending = null;
					if (l.startsWith(prefix)) return l.substring(prefix.length());
					System.out.println("[console] expected: " + prefix + "...");
				}
			} catch (InterruptedException e) {
				return null;
			} finally {
				boxWaiting--;
			}
		}
	}

	/** Reads and writes the public fields of a program's struct object by their SDK names. */
	static final class Struct {
		static java.lang.reflect.Field field(Object o, String name) {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f;
				} catch (NoSuchFieldException e) {
				}
			}
			return null;
		}

		static Object get(Object o, String name) {
			try {
				java.lang.reflect.Field f = field(o, name);
				return f == null ? null : f.get(o);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		static int geti(Object o, String name) {
			Object v = get(o, name);
			return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0)
					: v instanceof Character ? (Character) v : 0;
		}

		static String gets(Object o, String name) {
			Object v = get(o, name);
			return v instanceof String ? (String) v : v instanceof Number ? str(((Number) v).intValue()) : null;
		}

		static void set(Object o, String name, Object v) {
			java.lang.reflect.Field f = field(o, name);
			if (f == null) return;
			try {
				Class<?> t = f.getType();
				if (v instanceof Integer) {
					int i = (Integer) v;
					if (t == int.class) f.setInt(o, i);
					else if (t == short.class) f.setShort(o, (short) i);
					else if (t == byte.class) f.setByte(o, (byte) i);
					else if (t == char.class) f.setChar(o, (char) i);
					else if (t == boolean.class) f.setBoolean(o, i != 0);
				} else f.set(o, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static final class Screen {
		/**
		 * The screen is always 1024 by 768 pixels at 96 DPI, unlike Windows, which reports the
		 * real display.
		 */
		static final int CX = 1024, CY = 768, DPI = 96;
	}
}
