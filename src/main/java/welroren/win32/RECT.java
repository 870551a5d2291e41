/*
 * Holds a rectangle's four edges. It formats them as text, tests whether a point lies inside
 * through PtInRect, and converts the edges to pixels through Dialog.
 */
package welroren.win32;

public
class RECT {
	public int left,
		top,
		right,
		bottom;
	
	public boolean inRect(int x, int y) {
		return inRect(new POINT(x, y));
	}
	public boolean inRect(POINT pt) {
		// Puts y in the high 32 bits and x in the low 32 bits. The mask stops a negative x from
		// spreading into y: x = -1, y = 2 gives 0x00000002FFFFFFFF.
		long p = ((long)pt.y << 32) | (pt.x & 0xffffffffL);
		return Windows.PtInRect(this, p);
	}
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("left ").append(left);
		b.append(", top ").append(top);
		b.append(", right ").append(right);
		b.append(", bottom ").append(bottom);
		return b.toString();
	}
	public
	RECT() {
	}
	public
	RECT(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	public RECT toPixel() {
		return new RECT(Dialog.toPixelX(left), Dialog.toPixelY(top),
						Dialog.toPixelX(right), Dialog.toPixelY(bottom));
	}
}
