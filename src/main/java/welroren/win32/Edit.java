package welroren.win32;

public class Edit extends Control
{

	/**
	 * Set only in onCreate, from the style bits the window actually has.
	 */
	private boolean multiline;
	
	/**
	 * Zero means no limit was requested, and onCreate then skips limitText.
	 */
	private int textLimit;
	
	/** 
	 * Contains the default style flags applied by this control unless you
	 * override it.
	 */
	
	public static final int EDIT_STANDARD_STYLE = 1350631552;
	/**
	 * Unlike EDIT_STANDARD_STYLE, this value has bit 4 set (1352728644 mod 8 = 4), so onCreate
	 * marks the control multiline.
	 */
	public static final int EDIT_MULTILINE_STYLE = 1352728644;

	/**
	 * Text and a limit stored before the window existed are applied here, after super.onCreate,
	 * because they are sent as messages to the new handle.
	 */
	public void onCreate(CREATESTRUCT cs)
	{
		super.onCreate(cs);
		// ES_MULTILINE
		multiline = (getStyle() & 4) != 0 ;
		if (windowText != null) setText(windowText);
		if (textLimit != 0) limitText(textLimit);
	}

	Edit()
	{
	}

	/***
	* Create an edit control.
	* @param parent Window parent of the new edit control.
	*/

	public Edit(Window parent, int id)
	{
		this(parent, null, id);
	}

	/***
	* Create an edit control with the given initial text.
	* @param parent Window parent of the new edit control.
	* @param text   Initial text string.
	*/

	public Edit(Window parent, String text, int id)
	{
		super(parent, text, id);
		// Assigned after the super constructor, so it replaces any style set there.
		windowStyle = EDIT_STANDARD_STYLE;
	}

	/***
	* Paste contents of clipboard to edit control at current insertion point.
	*/
	 
	public void paste()
	{
		sendMessage(770); // WM_PASTE
	}

	/// Override to return an edit window class object.
	 
	public WindowClass getWindowClass()
	{
		return WindowClass.getWindowClass("EDIT");
	}

	/***
	* Specifies the maximum number of characters the user can enter into the
	* edit control. A limit set before the window is created is applied
	* when it is created.
	*/
	
	public void limitText(int limit)
	{
		// Stored even without a handle so that onCreate can apply it later.
		textLimit = limit;
		if (windowHandle != 0) sendMessage(197, limit, 0); // EM_LIMITTEXT
	}

	/*** Specify a text selection with starting and ending character offsets. */
	 
	public void select(int start, int end)
	{
		sendMessage(177, start, end); // EM_SETSEL
	}

	/*** Copy currently selected text to the clipboard.*/
	 
	public void copy()
	{
		if (windowHandle != 0) sendMessage(769); // WM_COPY
	}

	/*** @hidden */
	 
	protected void windowProc(WindowMessage msg)
	{
		// releasing the Enter key notifies the parent with WM_COMMAND
		if(msg.msg == 257 && msg.wParam == 13)
			parentWindow.sendMessage(WM_COMMAND,Windows.MAKELPARAM(this.windowID,0),this.windowHandle);
		else
		super.windowProc(msg);
	}

	/*** Copy currently selected text to the clipboard and then delete it. */
	 
	public void cut()
	{
		if (windowHandle != 0) sendMessage(768); // WM_CUT
	}

	/*** Delete any selected contents in edit control. */
	 
	public void del()
	{
		if (windowHandle != 0) sendMessage(771); // WM_CLEAR
	}

}
