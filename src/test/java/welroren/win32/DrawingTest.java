/*
 * Draws on a window's device context with a pen, brush and font selected into it, checking that
 * each call succeeds. Releasing the context then drops its handle to 0. Also round-trips a Font
 * through its "name,size,style" string, its handle and a LOGFONT. A string with only a name gives
 * Font.DEFAULT.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Drawing with GDI objects, and fonts. */
class DrawingTest {
	@Test
	void drawsWithAPenABrushAndAFont() throws Exception {
		Window w = new Window("Canvas", 0, 0, 200, 100);
		w.create();
		DeviceContext dc = new DeviceContext(w);
		assertNotEquals(0, dc.select(new Pen(Color.RED, Pen.DASH, 2)));
		assertNotEquals(0, dc.select(new Brush(Color.BLUE)));
		assertNotEquals(0, dc.select(new Font("Arial", 12, Font.BOLD)));
		dc.setTextColor(Color.WHITE);
		assertEquals(0xFFFFFF, dc.getTextColor().getRGB());
		assertTrue(dc.moveTo(0, 0) && dc.lineTo(10, 10));
		assertTrue(dc.rectangle(0, 0, 50, 20) && dc.ellipse(new RECT(5, 5, 40, 30)));
		assertTrue(dc.textOut(4, 4, "WelroRen"));
		dc.fillRect(new RECT(0, 0, 5, 5), Brush.GRAY);
		assertTrue(dc.getTextSize("WelroRen").cx > dc.getTextSize("W").cx);
		dc.release();
		assertEquals(0, dc.getHandle());
		w.destroy();
	}

	@Test
	void fontFromStringAndBackFromItsHandle() {
		// Style 3 is BOLD | ITALIC, as the font rebuilt from the handle shows.
		Font f = Font.fromString("Arial,12,3");
		assertEquals("Arial,12,3", f.toString());
		Font back = Font.fromHandle(f.getHandle());
		assertEquals("Arial", back.getName());
		assertEquals(Font.BOLD | Font.ITALIC, back.getStyle());
		assertEquals("Arial,12,3", back.toString());
		LOGFONT lf = new LOGFONT();
		Windows.GetObject(f.getHandle(), lf);
		assertEquals(12, new Font(lf).getSize());
		back.finalize(); // the wrapper leaves the font it wraps alone
		assertNotEquals(0, Windows.GetObject(f.getHandle(), lf));
		assertSame(Font.DEFAULT, Font.fromString("Arial"));
	}
}
