package welroren.win32;

/** 
 * Represents the standard Windows Dialog Box.
*/ 
public class Form extends Window
{
	public Form(Window parent,String title)
	{
		super(parent,title,CW_USEDEFAULT,CW_USEDEFAULT,CW_USEDEFAULT,CW_USEDEFAULT);
		windowStyle = FORM_STANDARD_STYLE;
	}
	/**
	 * Without a stored procedure, default dialog processing handles the message. doDefault is then
	 * cleared so the message is not processed again.
	 */
	protected void defWindowProc(WindowMessage msg)
	{
		if (defWindowProc == 0) 
			msg.lResult = Windows.DefDlgProc(msg.hwnd,msg.msg,msg.wParam,msg.lParam);
		else 
			msg.lResult = Windows.CallWindowProc(defWindowProc,msg.hwnd,msg.msg,msg.wParam,msg.lParam);
		msg.doDefault = false;
	}
	
	public WindowClass getWindowClass()
	{
		return WindowClass.getDialogClass("FORM");
	}
	
	/** 
	 * Contains the default style flags applied by this control unless you
	 * override it.
	 */
	public static final int FORM_STANDARD_STYLE = 281804800;
	
	protected void wmPaint(WindowMessage msg)
	{
	}
	
	/**
	 * Returns true when the message was consumed as dialog keyboard navigation, such as Tab
	 * between controls.
	 */
	protected boolean preProcessMessage(MSG msg)
	{
		return Windows.IsDialogMessage(windowHandle,msg);
	}	
}
