// Stand-in for gdi32.dll: GDI objects (fonts, pens, brushes, bitmaps) are handles that keep their attributes
// (GetObject gives them back), device contexts keep their selected objects, colors, modes, current position, path
// and saved states; there is no screen, so drawing calls succeed and draw nothing.
package com.ms.win32;

import com.ms.dll.DllLib;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bitmaps keep only their size, planes and depth, never pixels. Text extents are estimated from
 * the font's height instead of measured from glyphs.
 */
public class Gdi32 {
	static final class Obj implements Cloneable {
		char type; // F font, P pen, B brush, M bitmap, L palette, D device context
		int[] v; // font: height, width, escapement, orientation, weight, italic, underline, strikeout, charset, out, clip, quality, pitch
		String face;
		boolean stock;
		// device context
		int hwnd, bk = 0xFFFFFF, fg, bkMode = 2, rop = 13, font, pen, brush, bitmap, x, y;
		ArrayList<int[]> path;
		boolean inPath;
		ArrayList<Obj> saved = new ArrayList<>();

		Obj copy() {
			try {
				Obj o = (Obj) clone();
				o.path = path == null ? null : new ArrayList<>(path);
				o.saved = new ArrayList<>();
				return o;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static final HashMap<Integer, Obj> objs = new HashMap<>();
	static final int[] stock = new int[18];
	static int next = 0x01000000;

	static synchronized int add(Obj o) {
		objs.put(next, o);
		return (next += 4) - 4;
	}

	static synchronized Obj obj(int h) {
		return objs.get(h);
	}

	static Obj mk(char type, String face, int... v) {
		Obj o = new Obj();
		o.type = type;
		o.face = face;
		o.v = v;
		return o;
	}

	static int newFont(int height, int weight, String face) {
		return add(mk('F', face, height, 0, 0, 0, weight, 0, 0, 0, 1, 0, 0, 0, 0));
	}

	static final String[] STOCK_FONTS = {"Terminal", "Courier", "MS Sans Serif", "System", "System", null, "Fixedsys", "MS Shell Dlg"};

	public static synchronized int GetStockObject(int i) {
		// Indexes 18 and 19 (DC_BRUSH, DC_PEN) give 0 here, where Windows returns the DC brush and
		// DC pen.
		if (i < 0 || i >= stock.length || i == 9) return 0;
		if (stock[i] == 0) {
			Obj o;
			if (i <= 5) o = mk('B', null, i == 5 ? 1 : 0, new int[] {0xFFFFFF, 0xC0C0C0, 0x808080, 0x404040, 0, 0}[i], 0);
			else if (i <= 8) o = mk('P', null, i == 8 ? 5 : 0, 1, i == 6 ? 0xFFFFFF : 0);
			else if (i == 15) o = mk('L', null);
			else o = mk('F', STOCK_FONTS[i - 10], i == 12 || i == 17 ? -11 : 16, i == 12 || i == 17 ? 0 : 8, 0, 0,
					i == 13 || i == 16 ? 700 : 400, 0, 0, 0, i == 10 ? 255 : 0, 0, 0, 0, i == 12 || i == 17 ? 2 : 1);
			o.stock = true;
			stock[i] = add(o);
		}
		return stock[i];
	}

	static final String[] LOGFONT = {"lfHeight", "lfWidth", "lfEscapement", "lfOrientation", "lfWeight", "lfItalic", "lfUnderline",
			"lfStrikeOut", "lfCharSet", "lfOutPrecision", "lfClipPrecision", "lfQuality", "lfPitchAndFamily"};

	public static int CreateFont(int nHeight, int nWidth, int nEscapement, int nOrientation, int fnWeight, int fdwItalic,
			int fdwUnderline, int fdwStrikeOut, int fdwCharSet, int fdwOutputPrecision, int fdwClipPrecision, int fdwQuality,
			int fdwPitchAndFamily, String lpszFace) {
		return add(mk('F', lpszFace, nHeight, nWidth, nEscapement, nOrientation, fnWeight, fdwItalic, fdwUnderline, fdwStrikeOut,
				fdwCharSet, fdwOutputPrecision, fdwClipPrecision, fdwQuality, fdwPitchAndFamily));
	}

	public static int CreateFontIndirect(Object lplf) {
		int[] v = new int[LOGFONT.length];
		for (int i = 0; i < v.length; i++)
			v[i] = WinState.Struct.geti(lplf, LOGFONT[i]);
		return add(mk('F', WinState.Struct.gets(lplf, "lfFaceName"), v));
	}

	public static int CreatePen(int fnPenStyle, int nWidth, int crColor) {
		return add(mk('P', null, fnPenStyle, nWidth, crColor));
	}

	public static int CreateBrushIndirect(Object lplb) {
		return add(mk('B', null, WinState.Struct.geti(lplb, "lbStyle"), WinState.Struct.geti(lplb, "lbColor"),
				WinState.Struct.geti(lplb, "lbHatch")));
	}

	/**
	 * lpvBits is ignored, so the bitmap holds no pixel data, unlike GDI, which copies the bits it
	 * is given.
	 */
	public static int CreateBitmap(int nWidth, int nHeight, int cPlanes, int cBitsPerPel, int lpvBits) {
		return add(mk('M', null, nWidth, nHeight, cPlanes, cBitsPerPel));
	}

	/** From a BITMAP: bmType, bmWidth, bmHeight, bmWidthBytes, bmPlanes (short), bmBitsPixel (short), bmBits. */
	public static int CreateBitmapIndirect(int lpbm) {
		return CreateBitmap(DllLib.read4(lpbm + 4), DllLib.read4(lpbm + 8), DllLib.read2(lpbm + 16), DllLib.read2(lpbm + 18), 0);
	}

	/** From a BITMAPINFOHEADER: biSize, biWidth, biHeight, biPlanes (short), biBitCount (short) ... */
	public static int CreateDIBitmap(int hdc, int lpbmih, int fdwInit, int lpbInit, int lpbmi, int fuUsage) {
		return CreateBitmap(DllLib.read4(lpbmih + 4), Math.abs(DllLib.read4(lpbmih + 8)), 1, DllLib.read2(lpbmih + 14), 0);
	}

	/** Gives back the attributes of a font (LOGFONT), pen (LOGPEN), brush (LOGBRUSH) or bitmap (BITMAP). */
	public static int GetObject(int hgdiobj, Object lpvObject) {
		Obj o = obj(hgdiobj);
		if (o == null || o.type == 'D') return 0;
		String[] names = o.type == 'F' ? LOGFONT : o.type == 'P' ? new String[] {"lopnStyle", "lopnWidth", "lopnColor"}
				: o.type == 'B' ? new String[] {"lbStyle", "lbColor", "lbHatch"}
				: new String[] {"bmWidth", "bmHeight", "bmPlanes", "bmBitsPixel"};
		// For a bitmap only four BITMAP fields are set, and bmType, bmWidthBytes and bmBits stay
		// as the caller left them. GDI fills all of them.
		for (int i = 0; i < names.length && i < o.v.length; i++)
			WinState.Struct.set(lpvObject, names[i], o.v[i]);
		if (o.type == 'F') WinState.Struct.set(lpvObject, "lfFaceName", o.face);
		return DllLib.sizeOf(lpvObject);
	}

	public static synchronized boolean DeleteObject(int hObject) {
		Obj o = objs.get(hObject);
		if (o == null || o.type == 'D') return false;
		if (!o.stock) objs.remove(hObject);
		return true;
	}

	// ---------------------------------------------------------------- device contexts

	static int newDC(int hwnd) {
		Obj d = mk('D', null);
		d.hwnd = hwnd;
		d.font = GetStockObject(13);
		d.pen = GetStockObject(7);
		d.brush = GetStockObject(0);
		return add(d);
	}

	static Obj dc(int hdc) {
		Obj d = obj(hdc);
		return d != null && d.type == 'D' ? d : null;
	}

	public static synchronized boolean DeleteDC(int hdc) {
		return dc(hdc) != null && objs.remove(hdc) != null;
	}

	public static int SelectObject(int hdc, int hgdiobj) {
		Obj d = dc(hdc), o = obj(hgdiobj);
		if (d == null || o == null) return 0;
		int old;
		switch (o.type) {
		case 'F':
			old = d.font;
			d.font = hgdiobj;
			return old;
		case 'P':
			old = d.pen;
			d.pen = hgdiobj;
			return old;
		case 'B':
			old = d.brush;
			d.brush = hgdiobj;
			return old;
		case 'M':
			old = d.bitmap;
			d.bitmap = hgdiobj;
			return old;
		}
		return 0;
	}

	public static int SaveDC(int hdc) {
		Obj d = dc(hdc);
		if (d == null) return 0;
		d.saved.add(d.copy());
		return d.saved.size();
	}

	public static boolean RestoreDC(int hdc, int nSavedDC) {
		Obj d = dc(hdc);
		if (d == null) return false;
		int level = nSavedDC < 0 ? d.saved.size() + 1 + nSavedDC : nSavedDC;
		if (level < 1 || level > d.saved.size()) return false;
		Obj s = d.saved.get(level - 1);
		ArrayList<Obj> keep = new ArrayList<>(d.saved.subList(0, level - 1));
		d.bk = s.bk;
		d.fg = s.fg;
		d.bkMode = s.bkMode;
		d.rop = s.rop;
		d.font = s.font;
		d.pen = s.pen;
		d.brush = s.brush;
		d.bitmap = s.bitmap;
		d.x = s.x;
		d.y = s.y;
		d.path = s.path;
		d.inPath = s.inPath;
		d.saved = keep;
		return true;
	}

	public static int GetBkColor(int hdc) {
		Obj d = dc(hdc);
		return d == null ? -1 : d.bk;
	}

	public static int SetBkColor(int hdc, int crColor) {
		Obj d = dc(hdc);
		if (d == null) return -1;
		int old = d.bk;
		d.bk = crColor;
		return old;
	}

	public static int GetTextColor(int hdc) {
		Obj d = dc(hdc);
		return d == null ? -1 : d.fg;
	}

	public static int SetTextColor(int hdc, int crColor) {
		Obj d = dc(hdc);
		if (d == null) return -1;
		int old = d.fg;
		d.fg = crColor;
		return old;
	}

	public static int GetBkMode(int hdc) {
		Obj d = dc(hdc);
		return d == null ? 0 : d.bkMode;
	}

	public static int SetBkMode(int hdc, int iBkMode) {
		Obj d = dc(hdc);
		if (d == null) return 0;
		int old = d.bkMode;
		d.bkMode = iBkMode;
		return old;
	}

	public static int SetROP2(int hdc, int fnDrawMode) {
		Obj d = dc(hdc);
		if (d == null) return 0;
		int old = d.rop;
		d.rop = fnDrawMode;
		return old;
	}

	/** The pretend screen: 1024 x 768, 24 bits, 96 dots per inch; a memory DC has its bitmap's size and depth. */
	public static int GetDeviceCaps(int hdc, int nIndex) {
		Obj d = dc(hdc);
		if (d == null) return 0;
		Obj b = obj(d.bitmap);
		switch (nIndex) {
		case 8: // HORZRES
			return b != null ? b.v[0] : WinState.Screen.CX;
		case 10: // VERTRES
			return b != null ? b.v[1] : WinState.Screen.CY;
		case 12: // BITSPIXEL
			return b != null ? b.v[3] : 24;
		case 14: // PLANES
			return 1;
		case 24: // NUMCOLORS
			return -1;
		case 88: // LOGPIXELSX
		case 90: // LOGPIXELSY
			return WinState.Screen.DPI;
		}
		return 0;
	}

	/** Character cell of the DC's font: {average width, height}. */
	static int[] cell(int hdc) {
		Obj d = dc(hdc), f = d == null ? null : obj(d.font);
		int h = f == null || f.v[0] == 0 ? 16 : Math.abs(f.v[0]);
		return new int[] {f != null && f.v[1] != 0 ? f.v[1] : (h * 7 + 8) / 16, h};
	}

	public static boolean GetTextExtentPoint32(int hdc, String lpString, int c, Object lpSize) {
		if (dc(hdc) == null) return false;
		int[] cell = cell(hdc);
		// Every character counts as the cell's average width, whereas GDI measures each glyph. For
		// example, a font of height -16 gives (16*7+8)/16 = 7, so "abc" is 21 by 16.
		WinState.Struct.set(lpSize, "cx", cell[0] * Math.min(c, lpString.length()));
		WinState.Struct.set(lpSize, "cy", cell[1]);
		return true;
	}

	// ---------------------------------------------------------------- drawing: positions and paths only

	static boolean to(int hdc, int x, int y, boolean line) {
		Obj d = dc(hdc);
		if (d == null) return false;
		if (d.inPath) d.path.add(new int[] {x, y, line ? 2 : 6});
		d.x = x;
		d.y = y;
		return true;
	}

	static boolean points(int hdc, int[] pt, int n, int type, boolean move) {
		if (dc(hdc) == null) return false;
		for (int i = 0; i < n; i++)
			to(hdc, pt[2 * i], pt[2 * i + 1], !(move && i == 0));
		Obj d = dc(hdc);
		if (d.inPath && n > 0) for (int i = d.path.size() - n; i < d.path.size(); i++)
			if (d.path.get(i)[2] == 2) d.path.get(i)[2] = type;
		return true;
	}

	public static boolean MoveToEx(int hdc, int X, int Y, Object lpPoint) {
		Obj d = dc(hdc);
		if (d == null) return false;
		if (lpPoint != null) {
			WinState.Struct.set(lpPoint, "x", d.x);
			WinState.Struct.set(lpPoint, "y", d.y);
		}
		return to(hdc, X, Y, false);
	}

	public static boolean LineTo(int hdc, int nXEnd, int nYEnd) {
		return to(hdc, nXEnd, nYEnd, true);
	}

	public static boolean Polyline(int hdc, int[] lppt, int cPoints) {
		Obj d = dc(hdc);
		if (d == null) return false;
		int x = d.x, y = d.y;
		points(hdc, lppt, cPoints, 2, true);
		if (!d.inPath) {
			d.x = x;
			d.y = y;
		}
		return true;
	}

	public static boolean PolyBezierTo(int hdc, int[] lppt, int cCount) {
		return cCount % 3 == 0 && points(hdc, lppt, cCount, 4, false);
	}

	public static boolean Polygon(int hdc, int[] lpPoints, int nCount) {
		return Polyline(hdc, lpPoints, nCount) && CloseFigure(hdc) | true;
	}

	public static boolean BeginPath(int hdc) {
		Obj d = dc(hdc);
		if (d == null) return false;
		d.inPath = true;
		d.path = new ArrayList<>();
		return true;
	}

	public static boolean EndPath(int hdc) {
		Obj d = dc(hdc);
		if (d == null || !d.inPath) return false;
		d.inPath = false;
		return true;
	}

	public static boolean CloseFigure(int hdc) {
		Obj d = dc(hdc);
		if (d == null || !d.inPath || d.path.isEmpty()) return false;
		d.path.get(d.path.size() - 1)[2] |= 1; // PT_CLOSEFIGURE
		return true;
	}

	static boolean usePath(int hdc) {
		Obj d = dc(hdc);
		if (d == null || d.inPath || d.path == null) return false;
		d.path = null;
		return true;
	}

	public static boolean StrokePath(int hdc) {
		return usePath(hdc);
	}

	public static boolean FillPath(int hdc) {
		return usePath(hdc);
	}

	/** The closed path's points and types; with nSize 0 the number of points. */
	public static int GetPath(int hdc, int[] lpPoints, byte[] lpTypes, int nSize) {
		Obj d = dc(hdc);
		if (d == null || d.inPath || d.path == null) return -1;
		if (nSize == 0) return d.path.size();
		if (nSize < d.path.size()) return -1;
		for (int i = 0; i < d.path.size(); i++) {
			lpPoints[2 * i] = d.path.get(i)[0];
			lpPoints[2 * i + 1] = d.path.get(i)[1];
			lpTypes[i] = (byte) d.path.get(i)[2];
		}
		return d.path.size();
	}

	static boolean ok(int hdc) {
		return dc(hdc) != null;
	}

	public static boolean Rectangle(int hdc, int l, int t, int r, int b) {
		return ok(hdc);
	}

	public static boolean Ellipse(int hdc, int l, int t, int r, int b) {
		return ok(hdc);
	}

	public static boolean RoundRect(int hdc, int l, int t, int r, int b, int w, int h) {
		return ok(hdc);
	}

	public static boolean TextOut(int hdc, int x, int y, String s, int c) {
		return ok(hdc);
	}

	public static boolean ExtTextOut(int hdc, int x, int y, int fuOptions, Object lprc, String s, int c, int[] lpDx) {
		return ok(hdc);
	}

	public static boolean BitBlt(int hdc, int x, int y, int w, int h, int hdcSrc, int xs, int ys, int rop) {
		return ok(hdc) && (hdcSrc == 0 || ok(hdcSrc));
	}

	public static boolean StretchBlt(int hdc, int x, int y, int w, int h, int hdcSrc, int xs, int ys, int ws, int hs, int rop) {
		return ok(hdc) && (hdcSrc == 0 || ok(hdcSrc));
	}

	public static boolean PatBlt(int hdc, int x, int y, int w, int h, int rop) {
		return ok(hdc);
	}

	public static boolean FloodFill(int hdc, int x, int y, int color) {
		return ok(hdc);
	}

	public static boolean ExtFloodFill(int hdc, int x, int y, int color, int type) {
		return ok(hdc);
	}
}
