/*
 * Wraps the standard BUTTON window class and reads or changes its check state through BM_
 * messages. The style constants all combine visibility, child, tab stop and one button kind.
 */
package welroren.win32;

public class Button extends Control {
	
	public static final int BUTTON_STANDARD_STYLE=Windows.WS_VISIBLE|Windows.WS_CHILD|Windows.WS_TABSTOP|Windows.BS_PUSHBUTTON;
	public static final int DEFAULT_BUTTON_STYLE=Windows.WS_VISIBLE|Windows.WS_CHILD|Windows.WS_TABSTOP|Windows.BS_DEFPUSHBUTTON;
	public static final int RADIO_BUTTON_STYLE = Windows.WS_VISIBLE|Windows.WS_CHILD|Windows.WS_TABSTOP|BS_RADIOBUTTON;
	public static final int CHECKBOX_STYLE     = Windows.WS_VISIBLE|Windows.WS_CHILD|Windows.WS_TABSTOP|Windows.BS_AUTOCHECKBOX;

	Button() {}
	public Button(Window wnd, String text, int id)
	{
		super(wnd, text, id);
		windowStyle = BUTTON_STANDARD_STYLE;
	}
	/**
	 * Any state other than unchecked counts as checked, including the indeterminate state.
	 */
	public boolean isChecked() {
		return sendMessage(BM_GETCHECK) != BST_UNCHECKED;
	}
	public WindowClass getWindowClass()
	{
		return WindowClass.getWindowClass("BUTTON");
	}
	public int check(boolean isChecked) 
	{
		return sendMessage(BM_SETCHECK, isChecked ? BST_CHECKED : BST_UNCHECKED);
	}
	public int getCheck() 
	{
		return sendMessage(BM_GETCHECK);
	}
	public int setCheck(int mode) 
	{
		return sendMessage(BM_SETCHECK, mode);
	}
	/**
	 * Tells the parent dialog to treat this control's ID as its default button; does nothing
	 * without a parent.
	 */
	public void setDefaultPushbutton() 
	{
		if( parentWindow != null ) {
			parentWindow.sendMessage(DM_SETDEFID, windowID);
		}
	}
}
