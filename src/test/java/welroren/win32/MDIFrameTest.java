/*
 * Creates an MDIFrame and an MDIChild inside its MDI client window and checks the child's parent,
 * title and active state. WM_CLOSE destroys the child after onCreate and onActivate ran in that
 * order. An extra style such as WS_VSCROLL reaches a child, and destroying the frame clears its
 * handle.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** An MDIFrame making an MDIChild in its client window. */
class MDIFrameTest {
	@Test
	void frameCreatesAndClosesAChild() throws Exception {
		MDIFrame frame = new MDIFrame("Channels");
		frame.create();
		StringBuffer seen = new StringBuffer();
		MDIChild child = new MDIChild(frame, "Daily") {
			public void onCreate(CREATESTRUCT cs) {
				seen.append("create ");
			}
			public void onActivate() {
				seen.append("activate ");
			}
		};
		child.create();
		assertNotEquals(0, child.getHandle());
		assertEquals("Daily", child.getText());
		assertEquals(frame.mdiClient.getHandle(), Windows.GetParent(child.getHandle()));
		assertSame(child, frame.getActiveChild());
		child.sendMessage(Windows.WM_CLOSE);
		assertEquals(0, child.getHandle());
		assertEquals("create activate ", seen.toString());
		MDIChild scrolled = new MDIChild(frame, "Weekly", Windows.WS_VSCROLL);
		scrolled.create();
		assertNotEquals(0, scrolled.getStyle() & Windows.WS_VSCROLL);
		frame.destroy();
		assertEquals(0, frame.getHandle());
	}
}
