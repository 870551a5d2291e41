package welroren.win32;

/**
* Class for accessing device drawing contexts.
*
*/
public class DeviceContext
{

/**
 * Zero means no context; every drawing method checks this first and throws.
 */
protected int hdc;
/**
 * Decides how detach gives the handle back: ReleaseDC when a window is set, DeleteDC when it is
 * null.
 */
protected Window wnd;
/**
 * The state id from SaveDC; zero means nothing is saved. Only one level is tracked.
 */
protected int saved;
/**
 * Set by select(GDIObject); the fillRect overloads without a Brush argument use this brush.
 */
protected Brush brush;
protected Pen pen;
protected Font font;

/**
* Render a line in the current Pen from the start to the end
*/
public void drawLine(int sx, int sy, int ex, int ey)
{
	// Leaves the current position at (ex, ey), so a following lineTo continues from there.
	moveTo(sx, sy);
	lineTo(ex, ey);
}

/** Draws a series of line segments by connecting the points in the specified POINT array. */
public boolean polyline(POINT[] p)
{
	int i;

	if (hdc == 0)
		throwInvalidDC();

	// Points are flattened to x,y pairs; three points give six ints.
	int[] pt = new int[p.length * 2];
	for (i = 0; i < p.length; i++)
	{
		pt[i * 2] = p[i].x;
		pt[i * 2 + 1] = p[i].y;
	}
	return Windows.Polyline(hdc, pt, p.length);
}

/**
* Restore the device context to a previous state.  Must be preceded by
* a matching call to save().
*/
public void restore()
{
	if (hdc == 0)
		throwInvalidDC();

	// Without a prior save() this does nothing.
	if (saved != 0)
	{
		Windows.RestoreDC(hdc, saved);
		saved = 0;
	}
}


public int getHandle()
{
	return hdc;
}

/**
* Copies a bitmap from a source rectangle into a destination rectangle,
* stretching or compressing it as necessary.
*
* @param dex the x-coordinate, in logical units, of the upper-left corner of the destination rectangle.
* @param dey the y-coordinate, in logical units, of the upper-left corner of the destination rectangle.
* @param dw the width, in logical units, of the destination rectangle.
* @param dh the height, in logical units, of the destination rectangle.
* @param dc the DeviceContext object from which the bits are to be copied.
* @param six the x-coordinate of the source rectangle.
* @param siy the y-coordinate of the source rectangle.
* @param sw the width of the source rectangle.
* @param sh the height of the source rectangle.
* @param drawMode the raster-operation code.
* <table>
*      <tr><th>Code</th><th>Description</th></tr>
*      <tr><td>BLACKNESS</td><td>Fill the destination rectangle using the color associated with index 0 in the physical palette. (This color is black for the default physical palette.)</td></tr>
*      <tr><td>CAPTUREBLT</td><td>Includes any windows that are layered on top of your window in the resulting image. By default, the image only contains your window. Note that this generally cannot be used for printing device contexts.</td></tr>
*      <tr><td>DSTINVERT</td><td>Invert the destination rectangle.</td></tr>
*      <tr><td>MERGECOPY</td><td>Merge the colors of the source rectangle with the brush currently selected in hdcDest, by using the Boolean AND operator.</td></tr>
*      <tr><td>MERGEPAINT</td><td>Merge the colors of the inverted source rectangle with the colors of the destination rectangle by using the Boolean OR operator.</td></tr>
*      <tr><td>NOMIRRORBITMAP</td><td>Prevents the bitmap from being mirrored.</td></tr>
*      <tr><td>NOTSRCCOPY</td><td>Copy the inverted source rectangle to the destination.</td></tr>
*      <tr><td>NOTSRCERASE</td><td>Combine the colors of the source and destination rectangles by using the Boolean OR operator and then invert the resulted color.</td></tr>
*      <tr><td>PATCOPY</td><td>Copy the brush pattern.</td></tr>
*      <tr><td>PATINVERT</td><td>Combine the colors of the brush pattern and the destination rectangle by using the Boolean XOR operator.</td></tr>
*      <tr><td>PATPAINT</td><td>Merge the color of the inverted source rectangle with the colors of the brush pattern. Merge the result of that operation with the colors of the destination rectangle using the Boolean OR operator.</td></tr>
*      <tr><td>SRCAND</td><td>Combine the colors of the source and destination rectangles by using the Boolean AND operator.</td></tr>
*      <tr><td>SRCCOPY</td><td>Copy the source rectangle directly to the destination rectangle.</td></tr>
*      <tr><td>SRCERASE</td><td>Combine the inverted colors of the destination rectangle with the colors of the source rectangle by using the Boolean AND operator.</td></tr>
*      <tr><td>SRCINVERT</td><td>Combine the colors of the source and destination rectangles by using the Boolean XOR operator.</td></tr>
*      <tr><td>SRCPAINT</td><td>Combine the colors of the source and destination rectangles by using the Boolean OR operator.</td></tr>
*      <tr><td>WHITENESS</td><td>Fill the destination rectangle using the color associated with index 1 in the physical palette. (This color is white for the default physical palette.)</td></tr>
* </table>
*/
public boolean stretchBlt(int dex, int dey, int dw, int dh,  // destination rect
				   DeviceContext dc,
                                   int six, int siy,
                                   int sw, int sh, // source rect
                                   int drawMode)
{
	if (hdc == 0)
		throwInvalidDC();

	// A null source passes handle 0, for raster operations that read no source.
	if (dc == null)
		return Windows.StretchBlt(hdc, dex, dey, dw, dh, 0, six, siy, sw,
				sh, drawMode);
	else
		return Windows.StretchBlt(hdc, dex, dey, dw, dh, dc.getHandle(),
				six, siy, sw, sh, drawMode);
}

/** Selects a GDI object, such as a Brush, Pen, or Font object into this DeviceContext. */
public int select(GDIObject o)
{
	if (hdc == 0)
		throwInvalidDC();

	// The object is recorded before the native call. A null o reaches o.getHandle() and throws
	// NullPointerException.
	if (o instanceof Brush)
		brush = (Brush)o;
	else if (o instanceof Pen)
		pen = (Pen)o;
	else if (o instanceof Font)
		font = (Font)o;
	// Returns the handle that was selected before, which the caller can select back.
	return Windows.SelectObject(hdc, o.getHandle());
}

/** Selects a GDI handle, such as a Brush, Pen, or Font handle into this DeviceContext. */
public int select(int h)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.SelectObject(hdc, h);
}

/** Draws one or more Bezier curves. */
public boolean polyBezierTo(POINT[] p, int n)
{
	int i;

	if (hdc == 0)
		throwInvalidDC();

	int[] pt = new int[p.length * 2];
	for (i = 0; i < p.length; i++)
	{
		pt[i * 2] = p[i].x;
		pt[i * 2 + 1] = p[i].y;
	}
	// All of p is converted, but only n points are passed, so n must not exceed p.length.
	return Windows.PolyBezierTo(hdc, pt, n);
}

/** Computes the width and height of a string using the tab positions specified. */
public POINT getTabbedTextExtent(String s, int[] positions)
{
	if (hdc == 0)
		throwInvalidDC();

	// s and positions must be non-null; the tab count is taken from positions.length.
	return new POINT(Windows.GetTabbedTextExtent(hdc, s, s.length(), positions.length, positions));
}

/**
* Retrieves the current background color of the device context.
*/
public Color getBackColor()
{
	if (hdc == 0)
		throwInvalidDC();

	return new Color(Windows.GetBkColor(hdc));
}

/** Retrieves the current text color of this DeviceContext. */
public Color getTextColor()
{
	if (hdc == 0)
		throwInvalidDC();

	return new Color(Windows.GetTextColor(hdc));
}

/** Sets the current background color for this DeviceContext. */
public void setBackColor(Color c)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.SetBkColor(hdc, c.getRGB());
}

/** Sets the current background color for this DeviceContext. */
public void setBackColor(int c)
{
	setBackColor(new Color(c));
}

/** Sets the current text color of this DeviceContext. */
public void setTextColor(Color c)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.SetTextColor(hdc, c.getRGB());
}

/** Sets the current text color of this DeviceContext. */
public void setTextColor(int c)
{
	setTextColor(new Color(c));
}

/**
* Closes an open figure in a path.
*/
public boolean closeFigure()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.CloseFigure(hdc);
}

/** Fills the surface with the current brush of the specified device context. */
public boolean floodFill(int x, int y, int color)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.FloodFill(hdc, x, y, color);
}

/** Writes a character string at the specified location, using the currently selected font. */
public boolean textOut(int x, int y, String s, int len)
{
	if (hdc == 0)
		throwInvalidDC();

	// A len of 0 means the whole string.
	if(len==0)
		len = s.length();

	return Windows.TextOut(hdc, x, y, s, len);
}

/** Writes a character string at the specified location, using the currently selected font. */
public boolean textOut(int x, int y, String s)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.TextOut(hdc, x, y, s, s.length());
}

/** Draws an icon or cursor at the specified location. */
public boolean drawIcon(int x, int y, int icon)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.DrawIcon(hdc, x, y, icon);
}

/** Draws an icon or cursor at the specified location. */
public boolean drawIcon(POINT pt, int icon)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.DrawIcon(hdc, pt.x, pt.y, icon);
}

/** Draws an ellipse in the specified bounding rectangle, using the current pen. The interior of the ellipse is filled by using the current brush. */
public boolean ellipse(int left, int top,
			 int right, int bottom)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.Ellipse(hdc, left, top, right, bottom);
}

/** Draws an ellipse in the specified bounding rectangle, using the current pen. The interior of the ellipse is filled by using the current brush. */
public boolean ellipse(RECT r)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.Ellipse(hdc, r.left, r.top, r.right, r.bottom);
}

/** Performs a bit-block transfer of the color data corresponding to a rectangle of pixels from the specified source device context into a destination device context. */
public boolean bitBlt(int x, int y, int width, int height, DeviceContext dc, int src_x, int src_y, int rop)
{
	if (hdc == 0)
		throwInvalidDC();

	if (dc == null)
		return Windows.BitBlt(hdc, x, y, width, height, 0, src_x, src_y, rop);
	else
		return Windows.BitBlt(hdc, x, y, width, height, dc.getHandle(), src_x, src_y, rop);
}

/** Clears the specified rectangle with the current background color. */
public void clearRect(int left, int top, int right, int bottom)
{
	clearRect(new RECT(left, top, right, bottom));
}

/** Deletes the physical representation of this DeviceContext object. */
public void dispose()
{
	detach();
}

/** Clears the specified rectangle with the current background color. */
public void clearRect(RECT r)
{
	// An empty string drawn with the opaque flag fills r with the background color.
	drawString(r.left, r.top, r.right, r.bottom, 0, 0, "");
}

/** Draws a border around the specified rectangle using the specified brush. */
public void frameRect(int left, int top, int right, int bottom, Brush b)
{
	frameRect(new RECT(left, top, right, bottom), b);
}

/** Draws a border around the specified rectangle using the specified brush. */
public void frameRect(RECT r, Brush b)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.FrameRect(hdc, r, b.getHandle());
}

/** Paints the specified rectangle using the brush currently selected into the device context. */
public boolean patBlt(int x, int y, int width, int height, int rop)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.PatBlt(hdc, x, y, width, height, rop);
}

/** Draws a rectangle, using the currently selected Pen and Brush. */
public void drawRect(int left, int top, int right, int bottom)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.Rectangle(hdc, left, top, right, bottom);
}

/** Draws a rectangle with rounded corners. */
public boolean roundRect(int left, int top, int right, int bottom,
			  int width, int height)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.RoundRect(hdc, left, top, right, bottom, width, height);
}

/** Draws a rectangle with rounded corners. */
public boolean roundRect(RECT r, POINT pt)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.RoundRect(hdc, r.left, r.top, r.right, r.bottom, pt.x, pt.y);
}

/** Draws a rectangle, using the currently selected Pen and Brush. */
public void drawRect(RECT r)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.Rectangle(hdc, r.left, r.top, r.right, r.bottom);
}

/**
* get the width and height of the specified text with the
* current font.
*/
public SIZE getTextSize(String text)
{
	if (hdc == 0)
		throwInvalidDC();

	SIZE s = new SIZE();
	Windows.GetTextExtentPoint32(hdc, text, text.length(), s);
	return s;
}

/**
* Release the device context so it may be used for other things.
*/
public void release()
{
	detach();
}

/** Draws a text string. */
public void drawString(int x, int y, String str)
{
	if (hdc == 0)
		throwInvalidDC();

	// A null string is drawn as empty.
	if (str == null)
		str = "";
	Windows.TextOut(hdc, x, y, str, str.length());
}

/** Draws a text string. */
public void drawString(int left, int top, int right, int bottom,
			int dx, int dy, String str)
{
	drawString(new RECT(left, top, right, bottom), dx, dy, str);
}

/** Draws a text string. */
public void drawString(RECT r, int dx, int dy, String str)
{
	if (str == null)
		str = "";

	if (hdc == 0)
		throwInvalidDC();

	// With no rectangle, no opaque or clip flag is set and the text goes at (dx, dy).
	if (r == null)
		Windows.ExtTextOut(hdc, dx, dy, 0, r, str, str.length(), null);
	else
		Windows.ExtTextOut(hdc, r.left + dx, r.top + dy,
					/*ETO_OPAQUE*/ 0x2 | /*ETO_CLIPPED*/ 0x4,
					r, str, str.length(), null);
}

/** Draws a rectangle, using the currently selected Pen and Brush. */
public boolean rectangle(int left, int top, int right, int bottom)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.Rectangle(hdc, left, top, right, bottom);
}

/** Draws a rectangle, using the currently selected Pen and Brush. */
public boolean rectangle(RECT r)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.Rectangle(hdc, r.left, r.top, r.right, r.bottom);
}

/** Sets the current raster-operation code of this DeviceContext. */
public int setROP2(int rop)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.SetROP2(hdc, rop);
}

/** Draws an icon or cursor into the specified device context, performing the specified raster-operation, and stretching or compressing the icon or cursor as specified. */
public boolean drawIconEx(int x, int y, int width, int height, int icon, int step, Brush br, int options)
{
	if (hdc == 0)
		throwInvalidDC();

	// br must be non-null.
	return Windows.DrawIconEx(hdc, x, y, icon, width, height, step, br.getHandle(), options);
}

protected void attach(Window wnd)
{
	attach(wnd, 0);
}

protected void attach(Window wnd, int hdc)
{
	int hwnd;

	// Any context held before is released first, so re-attaching never leaves the old one held.
	detach();
	this.wnd = wnd;
	hwnd = this.wnd.getHandle();
	// Zero means fetch the window's own DC. If the window has no handle, hdc stays 0 and the check
	// below throws.
	if (hdc == 0)
	{
		if (hwnd != 0)
			this.hdc = Windows.GetDC(hwnd);
	}
	else
		this.hdc = hdc;

	if (this.hdc == 0)
		throwInvalidDC();
}

/**
* Draw a line from the current position (last moveTo location) to this point.
* @param x The x coordinate of the point to draw to.
* @param y The y coordinate of the point to draw to.
*/
public boolean lineTo(int x, int y)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.LineTo(hdc, x, y);
}

/**
* Draw a line from the current position (last moveTo location) to this point.
*/
public boolean lineTo(POINT pt)
{
	if (hdc == 0)
		throwInvalidDC();

	return lineTo(pt.x, pt.y);
}

public int getDeviceCaps(int index)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.GetDeviceCaps(hdc, index);
}

/** Opens a path bracket in a device context. */
public boolean beginPath()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.BeginPath(hdc);
}

/** Renders the specified path using the currently selected pen. */
public boolean strokePath()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.StrokePath(hdc);
}

/** Retrieves the coordinates defining the endpoints of lines and the control points of Bezier curves in the path that is currently selected into a device context. */
public int getPath(POINT[] p, byte[] typeList)
{
	int i;

	if (hdc == 0)
		throwInvalidDC();

	// The caller sizes p; every element is replaced, even past the count returned.
	int[] pt = new int[p.length * 2];
	int rv = Windows.GetPath(hdc, pt, typeList, p.length);
	for (i = 0; i < p.length; i++)
		p[i] = new POINT(pt[i * 2], pt[i * 2 + 1]);
	return rv;
}

/**
* Saves the current state of the device context by copying data
* describing selected objects and graphic modes to a context stack.
* Returns false if a state is already saved.
*/
public boolean save()
{
	if (hdc == 0)
		throwInvalidDC();

	// Only one level is allowed; a second save() returns false and leaves the first state in
	// place.
	if (saved != 0)
		return false;
	saved = Windows.SaveDC(hdc);
	return true;
}

/**
 * Always throws, so no code after a call to it runs.
 */
private final void throwInvalidDC()
{
	throw new RuntimeException("Invalid Win32 hDC in DeviceContext object: " + hdc);
}

/** Draws a polygon consisting of two or more vertices connected by straight lines. */
public boolean polygon(POINT[] p)
{
	int i;

	if (hdc == 0)
		throwInvalidDC();

	int[] pt = new int[p.length * 2];
	for (i = 0; i < p.length; i++)
	{
		pt[i * 2] = p[i].x;
		pt[i * 2 + 1] = p[i].y;
	}
	return Windows.Polygon(hdc, pt, p.length);
}

/** Fills an area of the display surface with the current brush. */
public boolean extFloodFill(int x, int y, int color, int type)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.ExtFloodFill(hdc, x, y, color, type);
}

public void fillRect(int left, int top, int right, int bottom, Brush b)
{
	fillRect(new RECT(left, top, right, bottom), b);
}

public void fillRect(int left, int top, int right, int bottom)
{
	// Uses the brush from the last select(Brush). If none was selected, brush is null and FillRect
	// is never reached.
	fillRect(new RECT(left, top, right, bottom), brush);
}

/** Fills the specified rectangle using the specified brush. */
public void fillRect(RECT rc, Brush b)
{
	if (hdc == 0)
		throwInvalidDC();

	Windows.FillRect(hdc, rc, b.getHandle());
}

public void fillRect(RECT rc)
{
	fillRect(rc, brush);
}

public void fillRect(int left, int top, int right, int bottom, int rop, Brush b)
{
	// A null b falls back to the selected brush.
	fillRect(new RECT(left, top, right, bottom), rop, b != null ? b : brush);
}

public void fillRect(int left, int top, int right, int bottom, int rop)
{
	fillRect(new RECT(left, top, right, bottom), rop, brush);
}

/** Fills a rectangle on the passed device context using PatBlt() */
public void fillRect(RECT rc, int rop, Brush b)
{
	if (hdc == 0)
		throwInvalidDC();

	// b is selected only for the PatBlt, and the previous brush is put back. Width and height come
	// from the edges: left 10 and right 30 give a width of 20.
	int old_brush = Windows.SelectObject(hdc, b.getHandle());
	Windows.PatBlt(hdc, rc.left, rc.top, rc.right - rc.left, rc.bottom - rc.top, rop);

	Windows.SelectObject(hdc, old_brush);
}

public void fillRect(RECT rc, int rop)
{
	fillRect(rc, rop, brush);
}

public DeviceContext(Window wnd)
{
	attach(wnd);
}

protected DeviceContext()
{
}

/**
 * wnd stays null, so detach and finalize end this handle with DeleteDC. Zero throws at once.
 */
public DeviceContext(int hdc)
{
	this.hdc = hdc;
	if (this.hdc == 0)
		throwInvalidDC();
}

/**
 * A given nonzero hdc is used as is, but detach still ends it with ReleaseDC on wnd's handle.
 */
public DeviceContext(Window wnd, int hdc)
{
	attach(wnd, hdc);
}

/** Retrieves the number of points in the path currently selected into this device context. */
public int getPathCount()
{
	if (hdc == 0)
		throwInvalidDC();

	// Null buffers and a count of 0 ask only for the number of points.
	return Windows.GetPath(hdc, null, null, 0);
}

/** Draws text by using the device's currently selected font, background color, and text color. You can optionally provide dimensions to be used for opaquing or clipping, and provide an array containing the individual character widths. */
public boolean extTextOut(int x, int y, int options, RECT r, String s, int len, int[] dx)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.ExtTextOut(hdc, x, y, options, r, s, len, dx);
}

/** Draws text by using the device's currently selected font, background color, and text color. You can optionally provide dimensions to be used for opaquing or clipping, and provide an array containing the individual character widths. */
public boolean extTextOut(int x, int y, int options, RECT r, String s, int[] dx)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.ExtTextOut(hdc, x, y, options, r, s, s.length(), dx);
}

/** Writes a character string at the specified location, expanding tabs to the values specified in an array of tab stop positions. */
public POINT tabbedTextOut(int x, int y, String s, int len, int[] tabStops, int nTabOrg)
{
	if (hdc == 0)
		throwInvalidDC();

	return new POINT(Windows.TabbedTextOut(hdc, x, y, s, len, tabStops.length, tabStops, nTabOrg));
}

/** Writes a character string at the specified location, expanding tabs to the values specified in an array of tab stop positions. */
public POINT tabbedTextOut(int x, int y, String s, int[] tabStops, int nTabOrg)
{
	if (hdc == 0)
		throwInvalidDC();

	return new POINT(Windows.TabbedTextOut(hdc, x, y, s, s.length(), tabStops.length, tabStops, nTabOrg));
}


/** Retrieves the current background mix mode of the specified device context. */
public int getBackMode()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.GetBkMode(hdc);
}

/** Sets the background mix mode of the specified device context. */
public int setBkMode(int mode)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.SetBkMode(hdc, mode);
}

public void finalize()
{
	// Same cleanup as dispose() and release().
	detach();
}

protected void detach()
{
	// Repeated calls do nothing, because hdc is cleared. After this every drawing method throws
	// until attach is called again.
	if (hdc != 0)
	{
		if (wnd != null)
			Windows.ReleaseDC(wnd.getHandle(), hdc);
		else
			Windows.DeleteDC(hdc);
		hdc = 0;
		wnd = null;
	}
}

public boolean moveTo(int x, int y)
{
	if (hdc == 0)
		throwInvalidDC();

	// Null means the previous position is not returned.
	return Windows.MoveToEx(hdc, x, y, null);
}

/**
* Set the current position to the location specified by the POINT structure.
*/
public boolean moveTo(POINT pt)
{
	if (hdc == 0)
		throwInvalidDC();

	return moveTo(pt.x, pt.y);
}

public boolean endPath()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.EndPath(hdc);
}

public boolean fillPath()
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.FillPath(hdc);
}

public int drawText(String s, int len, RECT r, int format)
{
	if (hdc == 0)
		throwInvalidDC();

	return Windows.DrawText(hdc, s, len, r, format);
}

public int drawText(String s, RECT r, int format)
{
	if (hdc == 0)
		throwInvalidDC();

	return drawText(s, s.length(), r, format);
}

}
