package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.win32.windynamic;

/**
 * This class represents a windows tabcontrol common control.
 *
 * @see Dialog
 */
public class TabControl extends Control {
  // Default style: child, visible, multiline, ragged right

  public static final int TAB_STANDARD_STYLE = 1342179840;
  static {
	  // ensure that common controls are initialized
	Windows.InitCommonControls();
  }
	/**
	 * Returns the <code>TCITEM</code> at the specified index.
	 *
	 * @param itemIndex    Zero-based index of the item
	 * @return the <code>TCITEM</code> corresponding to the given index, or null on failure
	 */
	public TCITEM getItem(int itemIndex)
	{
	  // Requests state, text, image and param into a 256-character native buffer; longer labels
	  // come back cut to fit.
	  TCITEM returnVal = new TCITEM();
	  TCITEM_I item = new TCITEM_I();
  
	  item.mask = TCIF_STATE | TCIF_TEXT | TCIF_IMAGE | TCIF_PARAM;
	  // The size is characters times the platform char size, so the buffer holds 256 characters
	  // for either char width.
	  item.pszText = DllLib.allocHGlobal (256 * DllLib.systemDefaultCharSize);
	  item.cchTextMax = 256;
  
	  int success = sendMessage (windynamic.TCM_GETITEM, itemIndex, item);
	  if (success != 0)
	  {
		 returnVal.mask = item.mask;
		 returnVal.dwState = item.dwState;
		 returnVal.dwStateMask = item.dwStateMask;
		 returnVal.pszText = DllLib.ptrToString(item.pszText);
		 returnVal.cchTextMax = item.cchTextMax;
		 returnVal.iImage = item.iImage;
		 returnVal.lParam = item.lParam;
	  }
	  else
		 returnVal = null;
  
	  // Freed on both paths; on success, the text has already been copied into a Java string.
	  DllLib.freeHGlobal (item.pszText);
  
	  return returnVal;
	}
  /**
   * Create a instance of a TabControl.
   */
  TabControl() {
   // used by msgproc to construct TabControl object from hwnd
  }
  /**
   * Create a instance of a TabControl.
   */
  public TabControl(Window hostWindow, int ID) {
    super(hostWindow, null, ID);
    windowStyle = TAB_STANDARD_STYLE;
  }

    /**
     * Removes the <code>toDelete</code>th item from the receiver.
     *
     * @param toDelete     index of the tabcontrol item to remove
     */
	public void removeItem(int toDelete)
	{
		sendMessage(TCM_DELETEITEM, toDelete);
	}
    /**
     * Overrides the window class to return the tabcontrol windows class.
     *
     * @returns The window class of the tabcontrol box.
     */
	public WindowClass getWindowClass() {
		return WindowClass.getWindowClass("SysTabControl32");
	}
    /**
     * Selects the item at the index <code>iItem</code>.  <p>Valid indexes range from
     * <code>0</code> to <code>count - 1</code> items.
     *
     * @param iItem        index of the item to select
     */
    public void select(int iItem) {
		sendMessage(TCM_SETCURSEL, iItem);
    }
    /**
     * Returns the number of items in the receiver.
     *
     * @return the number of items
     */
   public int getItemCount() {
		return sendMessage(TCM_GETITEMCOUNT);
   }
    /**
     * Adds a new String <code>item</code> to the receiver's list of items.
     *
     * @param item         the new String item
     * @return int         position in the list. A position is -1 if addition fail
     */
	public int addItem(String item) {
		return addItem(item, 0);
	}

    /**
     * Adds a new String <code>item</code> to the receiver's list of items.
     *
     * @param item         the new String item
     * @return int         position in the list. A position is -1 if addition fail
     */
	public int addItem(String item, int userValue) {
		// Appends by inserting at the current count, one past the last valid index.
		return insertItem(getItemCount(), item, userValue);
	}
    /**
     * Removes all of the items from the receiver.
     */
    public void removeAllItems() {
		sendMessage(TCM_DELETEALLITEMS);
    }
    /**
     * Inserts a new String <code>item</code> at the receiver's
     * specified <code>index</code>.<BR>Valid indexes
     * range from <code>0</code> to <code>getItemCount()</code>.
     * @return Position in the list. A position is -1 if addition fail
     */
    public int insertItem(int index, String item) {
		return insertItem(index, item, 0);
    }
    /**
     * Inserts a new String <code>item</code> at the receiver's
     * specified <code>index</code>.<BR>Valid indexes
     * range from <code>0</code> to <code>getItemCount()</code>.
     * @return Position in the list. A position is -1 if addition fail
     */
	public int insertItem(int index, String item, int userValue) {
	  TCITEM init = new TCITEM();
	  init.mask = TCIF_TEXT | TCIF_PARAM;
	  init.pszText = item;
      init.lParam = userValue;
	  // Only text and param are marked valid, so no image is set. The result is the new index, or
	  // -1 on failure.
	  return sendMessage(windynamic.TCM_INSERTITEM, index, init);
	}
    /**
     * Returns the item which is currently selected.  Returns -1 if nothing 
     * is selected.
     *
     * @return the current selection index
     */
    public int getSelect() {
		return sendMessage(TCM_GETCURSEL);
    }
}
