package welroren.win32;

import com.ms.win32.windynamic;

public class ListView extends Control
{
	/// Contains the default style flags applied by this control unless you override it.
	 public static final int LISTVIEW_STANDARD_STYLE = 1350565921;

	 public static native void InitCommonControls();
	/**
	 * Registers the common controls once at class load, before any list view window can be
	 * created.
	 */
	static
	{
		InitCommonControls();
	}

	public ListView(Window parent, int id)
	{
		super(parent, null, id);
		setStyle(LISTVIEW_STANDARD_STYLE);
	}

	public ListView()
	{
	}

	/***
	 * Get the number of items in the list view control.
	 */
	public int itemCount()
	{
		return sendMessage(4100); // LVM_GETITEMCOUNT
	}

	
	/**
	 * Selects and focuses only the given item and clears both flags on every other item. An
	 * out-of-range index clears them everywhere. Sends one message per item.
	 */
	public void setSelectedItem(int item)
	{
		int cnt = itemCount();
		for(int i = 0; i < cnt; i ++)
		{
			if(i == item)
				setItemState(i,3); // LVIS_SELECTED | LVIS_FOCUSED
			else 
				setItemState(i,0);
		}
	}
	
	public final WindowClass getWindowClass()
	{
		return WindowClass.getWindowClass("SysListView32");
	}

	public void ensureVisible(int index)
	{
		// makes the item specified by the index iItem visible.
		// if the index is off the display rectangle,
		// the ensure operation scrolls the control's contents.
		sendMessage(4115,index,0); // LVM_ENSUREVISIBLE
	}
	/***
	 * Sends LVM_SORTITEMS without a comparison callback.
	 *
	 */
	public void setNoSort()
	{
		sendMessage(4144,0,0);
	}
	/***
	* Returns the number of items that are marked as selected.
	 */
	public int selectionCount()
	{
		return sendMessage(4146); // LVM_GETSELECTEDCOUNT
	}

	public void update(int index)
	{
		sendMessage(4138,index); // LVM_UPDATE
	}
	public void setItemText(int index,int sub,String text)
	{
		LVITEM lvitem = new LVITEM();
		lvitem.mask = 1; // LVIF_TEXT
		lvitem.pszText = text;
		// A null text throws NullPointerException here, before anything is sent.
		lvitem.cchTextMax = text.length();
		lvitem.iItem = index;
		lvitem.iSubItem = sub;

		// sets the text of the item or subitem given in lvitem
		sendMessage(windynamic.LVM_SETITEMTEXT, index, lvitem );
	}
	/**
	 * The Delete keydown is not passed on, so the control never handles that key itself. The
	 * parent receives WM_COMMAND carrying this control's ID.
	 */
	protected void windowProc(WindowMessage msg)
	{		
		// pressing Delete notifies the parent with WM_COMMAND
		if (msg.msg==WM_KEYDOWN&&msg.wParam==46)
			parentWindow.sendMessage(WM_COMMAND,Windows.MAKELPARAM(this.windowID,0),this.windowHandle);
		else super.windowProc(msg);
	}
	public void insertColumn(String header,int width,int index)
	{
		insertColumn(header,width,index,0);
	}
	public void insertColumn(String header,int width,int index,int format)
	{
		LVCOLUMN lvc = new LVCOLUMN();
		lvc.mask = 15; // LVCF_FMT | LVCF_WIDTH | LVCF_TEXT | LVCF_SUBITEM
		lvc.fmt = format;
		lvc.cx = width;
		lvc.pszText = header;
		lvc.cchTextMax = header.length();
		sendMessage(4123,index,lvc); // LVM_INSERTCOLUMN
	}
	public int getItemState(int index)
	{
		// Mask 3 returns only the selected and focused bits.
		return sendMessage(4140,index,3); // LVM_GETITEMSTATE
	}
	public void setItemState(int index,int state)
	{
		LVITEM lvitem = new LVITEM();
		lvitem.mask = 8; // LVIF_STATE
		// Limits the change to the selected and focused bits; state 0 clears both.
		lvitem.stateMask = 3;
		lvitem.state = state;
		sendMessage(4139,index,lvitem); // LVM_SETITEMSTATE
	}
	public void deleteItem(int index)
	{
		sendMessage(4104,index); // LVM_DELETEITEM
	}
	public int insertItem(String text,int index)
	{
		LVITEM lvitem = new LVITEM();
		// Only text is set, so state and image are ignored.
		lvitem.mask =  1;
		lvitem.iItem = index;
		lvitem.pszText = text; 
		lvitem.cchTextMax = text.length();
		lvitem.state = 0;
		lvitem.stateMask = 0;
		lvitem.iImage = 0;
		// Returns the index the new item received, or -1 if insertion failed.
		return sendMessage(windynamic.LVM_INSERTITEM,index,lvitem); 
	}
	public void deleteAllItems()
	{
		sendMessage(4105); // LVM_DELETEALLITEMS
	}
	/**
	 * The combined value is passed as both mask and style, so only bits that end up set are
	 * affected. This method can add bits but never clear them.
	 */
	public void setExtendedListViewStyle(int lvExStyle)
	{
		int dwStyle = sendMessage(4151,0,0); // LVM_GETEXTENDEDLISTVIEWSTYLE
		dwStyle = dwStyle | lvExStyle;
		sendMessage(4150,dwStyle,dwStyle); // LVM_SETEXTENDEDLISTVIEWSTYLE
	}
}
