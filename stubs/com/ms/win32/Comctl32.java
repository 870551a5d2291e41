// Stand-in for comctl32.dll: InitCommonControls, and (for WinState) the common controls' procedures — progress bar,
// status bar, track bar, tab control, list view, tree view — and the MDI client, each keeping its state in the window table.
package com.ms.win32;

import com.ms.dll.Callback;
import com.ms.dll.DllLib;
import java.util.ArrayList;

/**
 * The controls keep their items, positions and selections. Unlike comctl32, no tree view change
 * here sends the parent a TVN notification, and a list view sends it only LVN_ITEMCHANGED.
 */
public class Comctl32 {
	public static void InitCommonControls() {
		WinState.findClass("SysListView32"); // the classes are registered with the standard ones
	}

	static int rd(int a) {
		return DllLib.read4(a);
	}

	static void wr(int a, int v) {
		DllLib.write4(a, v);
	}

	static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	static int control(String kind, WinState.Wnd w, int msg, int wp, int lp) {
		switch (kind) {
		case "MSCTLS_PROGRESS32":
			return progress(w, msg, wp, lp);
		case "MSCTLS_STATUSBAR32":
			return status(w, msg, wp, lp);
		case "MSCTLS_TRACKBAR32":
			return track(w, msg, wp, lp);
		case "SYSTABCONTROL32":
			return tab(w, msg, wp, lp);
		case "SYSLISTVIEW32":
			return listView(w, msg, wp, lp);
		case "SYSTREEVIEW32":
			return tree(w, msg, wp, lp);
		}
		return WinState.NONE;
	}

	static int progress(WinState.Wnd w, int msg, int wp, int lp) {
		int old = w.pos, range = WinState.makelong(w.lo, w.hi);
		switch (msg) {
		case 0x401: // PBM_SETRANGE
			w.lo = WinState.loword(lp);
			w.hi = WinState.hiword(lp);
			w.pos = clamp(w.pos, w.lo, w.hi);
			return range;
		case 0x402: // PBM_SETPOS
			w.pos = clamp(wp, w.lo, w.hi);
			return old;
		case 0x408: // PBM_GETPOS
			return w.pos;
		}
		return WinState.NONE;
	}

	static int status(WinState.Wnd w, int msg, int wp, int lp) {
		int[] edges = w.partEdges.length == 0 ? new int[] {-1} : w.partEdges;
		switch (msg) {
		case 0x40B: // SB_SETTEXTW
			w.parts.put(wp & 0xff, lp == 0 ? "" : WinState.str(lp));
			return 1;
		case 0x404: // SB_SETPARTS
			w.partEdges = new int[wp];
			for (int i = 0; i < wp; i++)
				w.partEdges[i] = rd(lp + 4 * i);
			return 1;
		case 0x406: // SB_GETPARTS
			for (int i = 0; i < Math.min(wp, edges.length); i++)
				wr(lp + 4 * i, edges[i]);
			return edges.length;
		case 0x408: // SB_SETMINHEIGHT
			w.lo = wp;
			w.cy = Math.max(w.cy, wp);
			return 0;
		case 0x409: // SB_SIMPLE
			w.simple = wp != 0;
			return 0;
		}
		return WinState.NONE;
	}

	static int track(WinState.Wnd w, int msg, int wp, int lp) {
		int old;
		switch (msg) {
		case 0x400: // TBM_GETPOS
			return w.pos;
		case 0x401: // TBM_GETRANGEMIN
			return w.lo;
		case 0x402: // TBM_GETRANGEMAX
			return w.hi;
		case 0x405: // TBM_SETPOS
			w.pos = clamp(lp, w.lo, w.hi);
			return 0;
		case 0x407: // TBM_SETRANGEMIN
			w.lo = lp;
			w.pos = clamp(w.pos, w.lo, w.hi);
			return 0;
		case 0x408: // TBM_SETRANGEMAX
			w.hi = lp;
			w.pos = clamp(w.pos, w.lo, w.hi);
			return 0;
		case 0x410: // TBM_GETNUMTICS
			return (w.style & 0x10) != 0 ? 0 : (w.style & 1) != 0 ? (w.hi - w.lo) / Math.max(w.freq, 1) + 1 : 2;
		case 0x414: // TBM_SETTICFREQ
			w.freq = wp;
			return 0;
		case 0x415: // TBM_SETPAGESIZE
			old = w.page;
			w.page = lp;
			return old;
		case 0x416: // TBM_GETPAGESIZE
			return w.page;
		case 0x417: // TBM_SETLINESIZE
			old = w.line;
			w.line = lp;
			return old;
		case 0x418: // TBM_GETLINESIZE
			return w.line;
		}
		return WinState.NONE;
	}

	static int tab(WinState.Wnd w, int msg, int wp, int lp) {
		int n = w.items.size(), old = w.sel;
		switch (msg) {
		case 0x1304: // TCM_GETITEMCOUNT
			return n;
		case 0x133C: { // TCM_GETITEM: TCITEM mask, dwState, dwStateMask, pszText, cchTextMax, iImage, lParam
			if (wp < 0 || wp >= n) return 0;
			int mask = rd(lp);
			if ((mask & 1) != 0) WinState.put(rd(lp + 12), rd(lp + 16), w.items.get(wp));
			if ((mask & 0x10) != 0) wr(lp + 4, w.states.get(wp) & rd(lp + 8));
			// iImage always comes back as -1 here, and TCM_INSERTITEM never stores one. The real
			// control returns the image index set for the tab.
			if ((mask & 2) != 0) wr(lp + 20, -1);
			if ((mask & 8) != 0) wr(lp + 24, w.data.get(wp));
			return 1;
		}
		case 0x133E: { // TCM_INSERTITEM
			int at = clamp(wp, 0, n), mask = rd(lp);
			w.items.add(at, (mask & 1) != 0 ? WinState.str(rd(lp + 12)) : "");
			w.data.add(at, (mask & 8) != 0 ? rd(lp + 24) : 0);
			w.states.add(at, 0);
			if (w.sel >= at) w.sel++;
			if (w.sel < 0) w.sel = 0;
			return at;
		}
		case 0x1308: // TCM_DELETEITEM
			if (wp < 0 || wp >= n) return 0;
			w.items.remove(wp);
			w.data.remove(wp);
			w.states.remove(wp);
			if (w.sel == wp) w.sel = -1;
			else if (w.sel > wp) w.sel--;
			return 1;
		case 0x1309: // TCM_DELETEALLITEMS
			w.items.clear();
			w.data.clear();
			w.states.clear();
			w.sel = -1;
			return 1;
		case 0x130B: // TCM_GETCURSEL
			return w.sel;
		case 0x130C: // TCM_SETCURSEL
			if (wp < 0 || wp >= n) return -1;
			w.sel = wp;
			return old;
		}
		return WinState.NONE;
	}

	// LVITEM: mask 0, iItem 4, iSubItem 8, state 12, stateMask 16, pszText 20, cchTextMax 24, iImage 28, lParam 32
	static int listView(WinState.Wnd w, int msg, int wp, int lp) {
		int n = w.rows.size();
		switch (msg) {
		case 0x1004: // LVM_GETITEMCOUNT
			return n;
		case 0x104D: { // LVM_INSERTITEM
			int mask = rd(lp), at = clamp(rd(lp + 4), 0, n);
			String t = (mask & 1) != 0 ? WinState.str(rd(lp + 20)) : "";
			if ((w.style & 0x30) != 0) // LVS_SORTASCENDING / DESCENDING
				for (at = 0; at < n && (w.rows.get(at)[0].compareToIgnoreCase(t) <= 0) == ((w.style & 0x10) != 0); at++) ;
			w.rows.add(at, new String[] {t == null ? "" : t});
			w.states.add(at, (mask & 8) != 0 ? rd(lp + 12) & rd(lp + 16) : 0);
			w.data.add(at, (mask & 4) != 0 ? rd(lp + 32) : 0);
			return at;
		}
		case 0x1008: // LVM_DELETEITEM
			if (wp < 0 || wp >= n) return 0;
			w.rows.remove(wp);
			w.states.remove(wp);
			w.data.remove(wp);
			return 1;
		case 0x1009: // LVM_DELETEALLITEMS
			w.rows.clear();
			w.states.clear();
			w.data.clear();
			return 1;
		case 0x1013: // LVM_ENSUREVISIBLE
		case 0x102A: // LVM_UPDATE
			if (wp < 0 || wp >= n) return 0;
			if (msg == 0x1013) w.top = wp;
			return 1;
		case 0x101B: { // LVM_INSERTCOLUMN: LVCOLUMN mask, fmt, cx, pszText ...
			int at = clamp(wp, 0, w.columns.size());
			w.columns.add(at, (rd(lp) & 4) != 0 ? WinState.str(rd(lp + 12)) : "");
			return at;
		}
		case 0x102B: // LVM_SETITEMSTATE
			for (int i = 0; i < n; i++)
				if (wp == -1 || i == wp) {
					int m = rd(lp + 16), old = w.states.get(i), now = (old & ~m) | (rd(lp + 12) & m);
					w.states.set(i, now);
					if (now != old) notifyParent(w, -101, i, now, old); // LVN_ITEMCHANGED
				}
			return wp < n ? 1 : 0;
		case 0x102C: // LVM_GETITEMSTATE
			return wp < 0 || wp >= n ? 0 : w.states.get(wp) & lp;
		case 0x1074: // LVM_SETITEMTEXT
			// Writes LVIF_TEXT into the caller's own mask field so that setItem changes only the
			// text. The real message reads only iSubItem and pszText and leaves the LVITEM as it
			// was.
			wr(lp, 1);
			return setItem(w, wp, lp) ? 1 : 0;
		case 0x1030: // LVM_SORTITEMS: with the program's comparison function only
			if (lp == 0) return 0;
			for (int i = 1; i < n; i++)
				for (int j = i; j > 0 && Callback.call(lp, new int[] {w.data.get(j - 1), w.data.get(j), wp}) > 0; j--) {
					w.rows.add(j - 1, w.rows.remove(j));
					w.states.add(j - 1, w.states.remove(j));
					w.data.add(j - 1, w.data.remove(j));
				}
			return 1;
		case 0x1032: { // LVM_GETSELECTEDCOUNT
			int c = 0;
			for (int s : w.states)
				if ((s & 2) != 0) c++;
			return c;
		}
		case 0x1036: { // LVM_SETEXTENDEDLISTVIEWSTYLE
			int old = w.lvEx, m = wp == 0 ? -1 : wp;
			w.lvEx = (w.lvEx & ~m) | (lp & m);
			return old;
		}
		case 0x1037: // LVM_GETEXTENDEDLISTVIEWSTYLE
			return w.lvEx;
		}
		return WinState.NONE;
	}

	static String cell(WinState.Wnd w, int i, int sub) {
		String[] r = w.rows.get(i);
		return sub >= 0 && sub < r.length && r[sub] != null ? r[sub] : "";
	}

	static boolean setItem(WinState.Wnd w, int i, int lp) {
		if (i < 0 || i >= w.rows.size()) return false;
		int mask = rd(lp), sub = rd(lp + 8);
		if ((mask & 1) != 0) {
			String[] r = w.rows.get(i);
			if (sub >= r.length) w.rows.set(i, r = java.util.Arrays.copyOf(r, sub + 1));
			r[sub] = WinState.str(rd(lp + 20));
		}
		if ((mask & 8) != 0) w.states.set(i, (w.states.get(i) & ~rd(lp + 16)) | (rd(lp + 12) & rd(lp + 16)));
		if ((mask & 4) != 0) w.data.set(i, rd(lp + 32));
		return true;
	}

	/** Sends the parent WM_NOTIFY with an NMLISTVIEW for item i. */
	static void notifyParent(WinState.Wnd w, int code, int i, int now, int old) {
		int a = DllLib.allocHGlobal(44);
		int[] f = {w.hwnd, w.id, code, i, 0, now, old, 8, 0, 0, i >= 0 && i < w.data.size() ? w.data.get(i) : 0};
		for (int k = 0; k < f.length; k++)
			wr(a + 4 * k, f[k]);
		WinState.send(w.parent, 0x4E, w.id, a);
		DllLib.freeHGlobal(a);
	}

	// TV_INSERTSTRUCT: hParent 0, hInsertAfter 4, item: mask 8, hItem 12, state 16, stateMask 20, pszText 24 ...
	static final int ROOT = 0xFFFF0000, FIRST = 0xFFFF0001, SORT = 0xFFFF0003;

	static int tree(WinState.Wnd w, int msg, int wp, int lp) {
		ArrayList<WinState.Node> l = w.nodes;
		switch (msg) {
		case 0x1132: { // TVM_INSERTITEM
			WinState.Node n = new WinState.Node();
			int p = rd(lp), after = rd(lp + 4);
			n.parent = p == ROOT ? 0 : p;
			n.text = (rd(lp + 8) & 1) != 0 ? WinState.str(rd(lp + 24)) : "";
			n.lParam = (rd(lp + 8) & 4) != 0 ? rd(lp + 44) : 0;
			synchronized (WinState.lock) {
				n.h = WinState.next;
				WinState.next += 4;
			}
			int at = l.size();
			for (int i = 0; i < l.size(); i++) {
				WinState.Node s = l.get(i);
				if (s.parent == n.parent && (after == FIRST || after == SORT && s.text.compareToIgnoreCase(n.text) > 0)) {
					at = i;
					break;
				}
				if (s.h == after) at = i + 1;
			}
			l.add(at, n);
			return n.h;
		}
		case 0x1101: // TVM_DELETEITEM
			// Unlike comctl32, the parent gets no TVN_DELETEITEM for the removed items.
			if (lp == ROOT || lp == 0) l.clear();
			else if (node(w, lp) == null) return 0;
			else removeNode(w, lp, true);
			if (node(w, w.sel) == null) w.sel = 0;
			return 1;
		case 0x1102: { // TVM_EXPAND
			WinState.Node n = node(w, lp);
			if (n == null) return 0;
			int a = wp & 3;
			n.state = a == 2 || a == 3 && (n.state & 0x20) == 0 ? n.state | 0x20 : n.state & ~0x20;
			if ((wp & 0x8000) != 0) removeNode(w, lp, false);
			return 1;
		}
		case 0x1105: // TVM_GETCOUNT
			return l.size();
		case 0x1107: // TVM_SETINDENT
			w.indent = wp;
			return 0;
		case 0x110A: { // TVM_GETNEXTITEM
			WinState.Node n = node(w, lp);
			switch (wp) {
			case 0: // TVGN_ROOT
				return child(w, 0);
			case 1: // TVGN_NEXT
			case 2: // TVGN_PREVIOUS
				if (n == null) return 0;
				int i = l.indexOf(n);
				for (int k = wp == 1 ? i + 1 : i - 1; k >= 0 && k < l.size(); k += wp == 1 ? 1 : -1)
					if (l.get(k).parent == n.parent) return l.get(k).h;
				return 0;
			case 3: // TVGN_PARENT
				return n == null ? 0 : n.parent;
			case 4: // TVGN_CHILD
				return child(w, lp == ROOT ? 0 : lp);
			case 9: // TVGN_CARET
				return w.sel > 0 ? w.sel : 0;
			}
			// Every other relation, such as TVGN_FIRSTVISIBLE (5) or TVGN_NEXTVISIBLE (6), gives 0
			// here, whereas the real control returns an item.
			return 0;
		}
		case 0x110B: // TVM_SELECTITEM
			if (lp != 0 && node(w, lp) == null) return 0;
			// Only TVGN_CARET changes anything, and it sends no TVN_SELCHANGING or TVN_SELCHANGED
			// as comctl32 does. Other flags, such as TVGN_DROPHILITE, return 1 with no effect.
			if (wp == 9) w.sel = lp;
			return 1;
		case 0x1141: { // TVM_EDITLABEL: an edit control holding the item's text
			WinState.Node n = node(w, lp);
			return n == null ? 0 : WinState.create(0, "EDIT", n.text, 0x50800080, 0, 0, w.cx, 16, w.hwnd, 1, 0);
		}
		case 0x1113: { // TVM_SORTCHILDREN
			ArrayList<Integer> at = new ArrayList<>();
			ArrayList<WinState.Node> kids = new ArrayList<>();
			int p = lp == ROOT ? 0 : lp;
			for (int i = 0; i < l.size(); i++)
				if (l.get(i).parent == p) {
					at.add(i);
					kids.add(l.get(i));
				}
			kids.sort((a, b) -> a.text.compareToIgnoreCase(b.text));
			for (int i = 0; i < at.size(); i++)
				l.set(at.get(i), kids.get(i));
			if (wp != 0) for (WinState.Node k : kids)
				tree(w, msg, wp, k.h);
			return 1;
		}
		}
		return WinState.NONE;
	}

	static WinState.Node node(WinState.Wnd w, int h) {
		for (WinState.Node n : w.nodes)
			if (n.h == h) return n;
		return null;
	}

	static int child(WinState.Wnd w, int p) {
		for (WinState.Node n : w.nodes)
			if (n.parent == p) return n.h;
		return 0;
	}

	static void removeNode(WinState.Wnd w, int h, boolean self) {
		for (WinState.Node n : new ArrayList<>(w.nodes))
			if (n.parent == h) removeNode(w, n.h, true);
		if (self) w.nodes.remove(node(w, h));
	}

	// ---------------------------------------------------------------- MDI

	static int mdiClient(WinState.Wnd w, int msg, int wp, int lp) {
		ArrayList<WinState.Wnd> kids = WinState.children(w.hwnd);
		switch (msg) {
		case 1: { // WM_CREATE: CLIENTCREATESTRUCT in lpCreateParams
			int cc = rd(lp);
			if (cc != 0) {
				w.mdiMenu = rd(cc);
				w.mdiFirst = rd(cc + 4);
			}
			return 0;
		}
		case 0x220: { // WM_MDICREATE: MDICREATESTRUCT szClass, szTitle, hOwner, x, y, cx, cy, style, lParam
			int c = WinState.create(0x40, WinState.str(rd(lp)), WinState.str(rd(lp + 4)), rd(lp + 28) | 0x40000000 | 0x10CF0000,
					rd(lp + 12), rd(lp + 16), rd(lp + 20), rd(lp + 24), w.hwnd, w.mdiFirst + kids.size(), lp);
			if (c != 0) mdiActivate(w, c);
			return c;
		}
		case 0x221: // WM_MDIDESTROY
			WinState.destroy(wp);
			if (w.mdiActive == wp) {
				kids = WinState.children(w.hwnd);
				w.mdiActive = 0;
				if (!kids.isEmpty()) mdiActivate(w, kids.get(kids.size() - 1).hwnd);
			}
			return 0;
		case 0x222: // WM_MDIACTIVATE
			mdiActivate(w, wp);
			return 0;
		case 0x224: { // WM_MDINEXT
			int i = kids.indexOf(WinState.get(w.mdiActive));
			if (!kids.isEmpty()) mdiActivate(w, kids.get((i + (lp != 0 ? kids.size() - 1 : 1)) % kids.size()).hwnd);
			return 0;
		}
		case 0x226: // WM_MDITILE: side by side
		case 0x227: // WM_MDICASCADE
			for (int i = 0; i < kids.size(); i++) {
				WinState.Wnd k = kids.get(i);
				if (msg == 0x227) {
					k.x = k.y = 24 * i;
					k.cx = w.cx * 2 / 3;
					k.cy = w.cy * 2 / 3;
				} else {
					k.x = 0;
					k.y = w.cy * i / kids.size();
					k.cx = w.cx;
					k.cy = w.cy / kids.size();
				}
			}
			return kids.isEmpty() ? 0 : 1;
		case 0x228: // WM_MDIICONARRANGE: no child is minimized here
			return 0;
		case 0x230: { // WM_MDISETMENU
			WinState.Wnd f = WinState.get(w.parent);
			int old = f == null ? 0 : f.menu;
			if (wp != 0 && f != null) f.menu = wp;
			if (lp != 0) w.mdiMenu = lp;
			return old;
		}
		case 0x234: { // WM_MDIREFRESHMENU
			WinState.Wnd f = WinState.get(w.parent);
			return f == null ? 0 : f.menu;
		}
		}
		return WinState.defProc(w.hwnd, msg, wp, lp);
	}

	static void mdiActivate(WinState.Wnd client, int c) {
		int old = client.mdiActive;
		if (old == c || WinState.get(c) == null) return;
		client.mdiActive = c;
		if (old != 0) WinState.send(old, 0x222, old, c);
		WinState.send(c, 0x222, old, c);
		WinState.activate(c);
	}
}
