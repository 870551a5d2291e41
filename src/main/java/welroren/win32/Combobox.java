/*
 * Wraps the COMBOBOX window class, and each method sends one CB_ message to the control. The
 * default style is a drop-down list with a vertical scroll bar.
 */
package welroren.win32;

public class Combobox extends Control {
	
	public void selectItem(int item) 
	{
		sendMessage(CB_SETCURSEL, item, 0);
	}
	public void setDroppedWidth(int width) 
	{
	 	sendMessage (CB_SETDROPPEDWIDTH, width, 0);
	}
	public static final int COMBOBOX_STANDARD_STYLE = WS_CHILD | WS_VSCROLL | CBS_DROPDOWNLIST | WS_TABSTOP | WS_VISIBLE;

	Combobox() {}
	public Combobox(Window wnd, String text, int id)
	{
		super(wnd, text, id);
		windowStyle = COMBOBOX_STANDARD_STYLE;
	}
	public int getEditSel() 
	{
		// Start and end of the selection come back packed in the low and high words.
		return sendMessage(CB_GETEDITSEL, 0, 0);
   	}
	/**
	 * The search starts after indexStart and wraps around the list; -1 searches from the top.
	 */
	public int findString (int indexStart, String sLookup) 
	{
		return sendMessage (CB_FINDSTRING, indexStart, sLookup);
	}
	public WindowClass getWindowClass()
	{
		return WindowClass.getWindowClass("COMBOBOX");
	}
	public void limitText(int limit) 
	{
		sendMessage(CB_LIMITTEXT, limit, 0);
	}
	public int getCurSel() 
	{
		return sendMessage(CB_GETCURSEL, 0, 0);
	}
    public RECT dropRect() 
    {
        RECT r = new RECT();
        sendMessage(CB_GETDROPPEDCONTROLRECT, 0, r);
        return r;
    }
	public void addString(String s) 
	{
		// Index -1 appends the string at the end of the list.
		sendMessage(CB_INSERTSTRING, -1, s);
	}
}
