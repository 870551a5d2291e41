/*
 * Wraps a native Win32 tree-view control (window class SysTreeView32) as a Control. Each operation
 * sends one tree-view message through sendMessage, passing and returning item handles as ints.
 * Items are inserted as text-only entries appended after any existing children of their parent.
 */
package welroren.win32;

import com.ms.win32.windynamic;

public class TreeView extends Control
{

	public static final int Root = TVI_ROOT;
	public static final int TREEVIEW_STANDARD_STYLE = (1350565895);

	public TreeView(Window window, int id)
	{
		super(window, null, id);
		setStyle(TREEVIEW_STANDARD_STYLE);
	}

	public int addItem(String label)
	{
		// A zero parent handle inserts the item at the top level of the tree.
		return addItem(0, label);
	}

	public native static void InitCommonControls();

	/**
	 * The common controls must be initialized before a tree-view window can be created, so this
	 * runs once at class load, before any constructor.
	 */
	static
	{
		InitCommonControls();
	}

	public void collapseItem(int hItem)
	{
		sendMessage(TVM_EXPAND, TVE_COLLAPSE, hItem);
	}

	public void collapseAndResetItem(int hItem)
	{
		// TVE_COLLAPSERESET also discards the child items instead of only hiding them.
		sendMessage(TVM_EXPAND, TVE_COLLAPSE | TVE_COLLAPSERESET, hItem);
	}

	public int addItem(int parentItem, String label)
	{
		TV_ITEM nItem = new TV_ITEM();
		TV_INSERTSTRUCT nTVIS = new TV_INSERTSTRUCT();
		nItem.mask = TVIF_TEXT;
		nItem.hItem = 0;
		nItem.state = 0;
		nItem.stateMask = 0;
		nItem.pszText = label;
		nItem.cchTextMax = label.length();
		nItem.iImage = 0;
		nItem.iSelectedImage = 0;
		nItem.cChildren = 0;
		nItem.lParam = 0;
		nTVIS.hParent = parentItem;
		nTVIS.hInsertAfter = TVI_LAST;
		nTVIS.item = nItem;
		// Returns the new item's handle, or 0 if insertion fails.
		return sendMessage(windynamic.TVM_INSERTITEM, 0, nTVIS);
	}

	public int getNextSibling(int hItem)
	{
		return sendMessage(TVM_GETNEXTITEM, TVGN_NEXT, hItem);
	}

	public int getItemParent(int hItem)
	{
		return sendMessage(TVM_GETNEXTITEM, TVGN_PARENT, hItem);
	}

	public int getFirstChild(int hItem)
	{
		return sendMessage(TVM_GETNEXTITEM, TVGN_CHILD, hItem);
	}

	public final WindowClass getWindowClass()
	{
		return WindowClass.getWindowClass("SysTreeView32");
	}

	public void removeAllItems()
	{
		// Deleting TVI_ROOT removes every item in the tree.
		removeItem(TVI_ROOT);
	}

	public void removeItem(int hItem)
	{
		sendMessage(TVM_DELETEITEM, 0, hItem);
	}

	public void expandItem(int hItem)
	{
		sendMessage(TVM_EXPAND, TVE_EXPAND, hItem);
	}

	public void toggleItem(int hItem)
	{
		sendMessage(TVM_EXPAND, TVE_TOGGLE, hItem);
	}

	public void editLabel(int hItem)
	{
		sendMessage(windynamic.TVM_EDITLABEL, 0, hItem);
	}

	public void sortChildren(int hItem)
	{
		sendMessage(TVM_SORTCHILDREN, 1, hItem);
	}

	public void setIndent(int indentPixels)
	{
		sendMessage(TVM_SETINDENT, indentPixels, 0);
	}

	public int getSelectedItem()
	{
		// TVGN_CARET ignores the starting item, so no handle is passed, and 0 comes back when
		// nothing is selected.
		return sendMessage(TVM_GETNEXTITEM, TVGN_CARET);
	}

	public void setSelectedItem(int hItem)
	{
		sendMessage(TVM_SELECTITEM, TVGN_CARET, hItem);
	}

	public int getItemCount()
	{
		return sendMessage(TVM_GETCOUNT);
	}
}
