package welroren.win32;

/**
 * This class represents a windows static common control.
 *
 * @see Dialog
 */
public class Static extends Control {

	// Forwards commands to the parent window when there is one
	protected void wmCommand(WindowMessage msg) {
		// Notifications from the static are handled by the parent window. Without a parent, the
		// Control default applies.
		if (parentWindow != null) parentWindow.wmCommand(msg);
		else super.wmCommand(msg);
	}
	
	// Default style: child, visible, starts a group

	public static final int STATIC_STANDARD_STYLE =
					WS_CHILD | WS_VISIBLE | WS_GROUP;
	
	// native:
	Static() {
		// used by msgproc to construct Static object from hwnd

	}
	/**
	 * Creates an instance with the ID -1.
	 */
	public Static(Window hostDialog, String text) {
		// Labels that send no commands all share ID -1.
		this(hostDialog, text, -1);
	}
	
	/**
	 * Constructor that allows you to create an instance of a Static.
	 *
	 * @param hostDialog The host window where this control resides.
	 * @param text The text that will be displayed in the static.
	 * @param ID The ID of the static.
	 */
	public Static(Window hostDialog, String text, int ID) {
		super(hostDialog, text, ID);
		windowStyle = STATIC_STANDARD_STYLE;
	}
	/**
	 * Overrides the window class to return the static windows class.
	 *
	 * @returns The window class of the static control.
	 */
	public WindowClass getWindowClass() {
	  return WindowClass.getWindowClass("STATIC");
	}
}
