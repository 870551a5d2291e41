package welroren.win32;

/* 
************************************************************************ 
* Listbox 
************************************************************************ 
*/ 

public class Listbox extends Control {

  /**
   * Style bits used for every Listbox built through the public constructor.
   */
  public static final int LISTBOX_STANDARD_STYLE = 1352728705;

  public WindowClass getWindowClass() {
    return WindowClass.getWindowClass("LISTBOX");
  }

  /**
   * Leaves windowStyle at whatever Control sets by default.
   */
  Listbox() {
  }

  public Listbox(Window Parent, int ID) {
    super(Parent, null, ID);
    windowStyle = LISTBOX_STANDARD_STYLE;
  }

  /** 
   * Add Item
   */

  public int addItem(String Text) {
    // Returns the new item's index; the position depends on whether the list sorts its items.
    return sendMessage(384, 0, Text);
  }

  /** 
   * Insert Item
   */

  public void insertItem(int Idx, String Text) {
    sendMessage(385, Idx, Text);
  }

  /** 
   * Item Length
   */

  public int getItemLength(int Idx) {
      return(sendMessage(394, Idx));
  }

  /** 
   * Get Item
   */

  public String getItem(int Idx) {
    // One extra character is reserved for the terminating null the control writes after the text.
    StringBuffer SB = new StringBuffer(getItemLength(Idx) + 1);
    // A -1 reply from the control means there is no item at Idx, so null is returned.
    if(sendMessage(393, Idx, SB)== -1) return(null);
    return(new String(SB));
  }

  /**
   * Get Top
   */

  public int getTop() {
    return(sendMessage(398));
  }

  /**
   * Set Top
   */

  public void setTop(int Index) {
    sendMessage(407, Index);
  }

  /**
   * Get Item Count
   */

  public int getCount() {
    return(sendMessage(395));
  }

  /**
   * Get Selected Index
   */

  public int getSelect() {
    return(sendMessage(392));
  }

  /**
   * Select Item by Index
   */

  public void select(int Idx) {
    sendMessage(390, Idx);
  }

  /**
   * Select Item by Text (Case Insensitive)
   */

  public void select(String Text) {
    sendMessage(396, -1, Text);
  }

  /**
   * Select Item by Text, searching after the given index (Case Insensitive)
   */

  public void select(int Idx, String Text) {
    // Idx is the item the search starts after; -1 searches the whole list from the top.
    sendMessage(396, Idx, Text);
  }

  /** 
   * Select Data
   */

  public int getSelectData() {
    // getSelect returns -1 when nothing is selected.
    int Idx = getSelect();
    if(Idx != -1) {
      return(getItemData(Idx));
    } else {
      // Returns -1 both when nothing is selected and when the selected item's data is -1.
      return(Idx);
    }
  }


  /** 
   * Selected Text
   */

  public String getSelectText() {
    int Idx = getSelect();
    if(Idx != -1) {
      return(getItem(Idx));
    } else {
      return(null);
    }
  }

  /** 
   * Select or deselect a range of items (multiple selection list)
   */

  public void select(boolean On, int First, int Last) {
    // First goes in the low word and Last in the high word, so both must fit in 16 bits.
    sendMessage(411, On ? 1 : 0, Windows.MAKELPARAM(First, Last));
  }

  /** 
   * Custom Data
   */

  public int getItemData(int Idx) {
    return(sendMessage(409, Idx, 0));
  }

  /** 
   * Custom Data
   */

  public void setItemData(int Idx, int Data) {
    sendMessage(410, Idx, Data);
  }

  /**
   * Find
   */

  public int findItemExact(String Text) {
    return(sendMessage(418, -1, Text));
  }

  /**
   * Find
   */

  public int findItemExact(int Idx, String Text) {
    return(sendMessage(418, Idx, Text));
  }

  /**
   * Find
   */

  public int findItem(String Text) {
    return(sendMessage(399, -1, Text));
  }

  /**
   * Find
   */

  public int findItem(int Idx, String Text) {
    return(sendMessage(399, Idx, Text));
  }

  /** 
   * Remove Item
   */

  public void removeItem(int Idx) {
    sendMessage(386, Idx);
  }

  /**
   * Remove All Items
   */

  public void removeAllItems() {
    sendMessage(388, 0, 0);
  }

  /**
   * Reset Content
   */

  public void reset() {
    sendMessage(388, 0, 0);
  }

  /**
   * Set Tabs
   */

  public void setTabs(int[] Tabs) {
    // A null array is ignored; otherwise the array length is sent as the tab count.
    if(Tabs != null) sendMessage(402, Tabs.length, Tabs);
  }

  /**
   * Item from Point
   */

  public int getItemIndex(POINT P) {
    // x goes in the low word and y in the high word, so both must fit in 16 bits.
    return(sendMessage(425, 0, Windows.MAKELPARAM(P.x, P.y)));
  }

  /**
   * Item from Point
   */

  public int getItem(POINT P) {
    return(getItemIndex(P));
  }

  /**
   * Return All Selected Indexes
   */

  public int[] getAllSelections() {
    // Sized from the current selection count; with no selection the result is an empty array.
    int[] A = new int[getSelectCount()];
    sendMessage(401, A.length, A);
    return(A);
  }

  /**
   * Selection Count
   */

  public int getSelectCount() {
    return(sendMessage(400));
  }

  /**
   * Selected Item
   */

  public boolean isSelected(int Idx) {
    if(sendMessage(391, Idx) == 0) return(false);
    return(true);
  }
}
