package welroren.win32;

/**
 * This class represents a windows scrollbar common control.
 *
 * @see Dialog
 */
public class Scrollbar extends Control {
	
	// Default style: child, visible
	public static final int SCROLLBAR_STANDARD_STYLE =
					WS_CHILD | WS_VISIBLE;
	
	// native:
	Scrollbar() {
		// used by msgproc to construct Scrollbar object from hwnd

	}
	/**
	 * Constructor that allows you to create an instance of a Scrollbar.
	 *
	 * @param hostDialog The host window where this control resides.
	 * @param text The text of the scrollbar window.
	 * @param ID The ID of the scrollbar.
	 */
	public Scrollbar(Window hostDialog, String text, int ID) {
		// The style is assigned after the Control constructor and replaces whatever it set. The
		// result is a visible child with no tab stop.
		super(hostDialog, text, ID);
		windowStyle = SCROLLBAR_STANDARD_STYLE;
	}
	/**
	 * Overrides the window class to return the scrollbar windows class.
	 *
	 * @returns The window class of the scrollbar.
	 */
	public WindowClass getWindowClass() {
	  return WindowClass.getWindowClass("SCROLLBAR");
	}
	}
