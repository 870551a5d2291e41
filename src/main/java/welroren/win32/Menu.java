package welroren.win32;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Menu provides a resource-independent implementation of a menu that can be displayed
 * as either a popup menu for a <a href="Window.html">Window</a> without its own menu, or
 * as one of the main panes in a <a href="Frame.html">Frame</a>'s menu.
 *
 * @see MenuItem
 */

public class Menu extends MenuItem {
  protected int menuHandle;
  private Vector menuItems;

  /**
   * Shows Menu as a context menu for the specified Window
   * at a specified point; the specified Point is relative
   * to the screen, not the client of <b>w</b>
   *
   * @param Window w The Window to receive the context menu's WM_COMMAND message
   * @param int x The horizontal position to display the context menu
   * @param int y The vertical position to display the context menu
   * @return int returns 1 on success
   */

  public int showContext(Window w, int x, int y)
  {
    return(showContext(w, new POINT(x, y)));
  }

  /**
   * Shows Menu as a context menu for the specified Window
   * at a specified point; the specified Point is relative
   * to the screen, not the client of <b>w</b>
   *
   * @param Window w The Window to receive the context menu's WM_COMMAND message
   * @param Point p The point to display the context menu
   * @return int returns 1 on success
   */

  public int showContext(Window w, POINT P)
  {
    // Returns 1 whenever w is non-null, whatever TrackPopupMenu reports.
    if(w != null) {
      Windows.TrackPopupMenu(getHandle(), 66, P.x, P.y, 0, w.getHandle(), null);
      return(1);
    }
    return(0);
  }

  /**
   * Creates a Menu
   *
   * @param String item The text to display for this Menu item
   */

  public Menu(String item) { 
    super(item); 
  }

  /**
   * Creates the handle first, then each child in list order, inserting each one by its item ID.
   */
  void create() {
    MenuItem item;

    createHandle();
    if(menuItems == null) return;
    Enumeration E = menuItems.elements();
    while(E.hasMoreElements()) {
      item = (MenuItem) E.nextElement();
      item.create();
      Windows.InsertMenuItem(menuHandle, item.itemID, false, item.getMenuItemInfo());
    }
  }

  MENUITEMINFO getMenuItemInfo() {
    super.getMenuItemInfo();

    // MIIM_SUBMENU
    super.info.fMask |= 4;
    super.info.hSubMenu = menuHandle;
    return(super.info);
  }

  /**
   * Created lazily. The first call builds this menu and all submenus beneath it.
   */
  int getHandle() {
    if(menuHandle == 0) create();
    return(menuHandle);
  }

  /**
   * Add a MenuItem to the Menu
   *
   * @param MenuItem item The MenuItem to add
   */

  public void addMenuItem(MenuItem item) {
    if(menuItems == null) menuItems = new Vector();

    menuItems.addElement(item);
    // The owner is set before insertion so that updateItem later reaches this menu.
    item.setOwner(this);
    // Before a handle exists, the item is only queued; create() inserts it later.
    if(menuHandle != 0) {
      item.create();
      Windows.InsertMenuItem(menuHandle, item.itemID, false, item.getMenuItemInfo());
    }
  }

  /**
   * Add another Menu to the Menu
   *
   * @param Menu menu The Menu to add
   */

  public void addMenu(Menu menu) {
    addMenuItem(menu);
  }

  /**
   * Enable or disable the specified MenuItem for the Menu
   *
   * @param id The ID of the MenuItem to enable or disable
   * @param enable <b>true</b> to enable item, <b>false</b> to disable item
   * @return true if successfully set item, false if item not found
   */

  public boolean enableItem(int id, boolean enable) {
    MenuItem item;
    item = findItem(id);
    if(item != null) {
      item.enable(enable);
      // Updates the menu that actually holds the item, which may be a nested submenu.
      item.getOwner().updateItem(item);
      return(true);
    } else {
       return(false);
    }
  }

  /**
   * Set the text for the specified MenuItem for the Menu
   *
   * @param id The ID of the item to set
   * @param text The new text for the item
   * @return true if successfully set item, false if item not found
   */

  public boolean setItemText(int id, String text) {
    MenuItem item;
    item = findItem(id);
    if(item != null) {
      item.setText(text);
      item.getOwner().updateItem(item);
      return(true);
    } else {
      return(false);
    }
  }

  /**
   * Destroys the native menu handle
   */

  public void finalize() {
    Windows.DestroyMenu(menuHandle);
  }

  /**
   * Find a MenuItem with the specified ID for the Menu, searching submenus as well
   *
   * @param ID The ID of the item to be searched for
   * @return the MenuItem with the specified ID, or null if no such MenuItem was found
   */

  public MenuItem findItem(int ID) {
    MenuItem item = null;
    int i = 0;
    MenuItem thisItem;

    if(menuItems == null) return(null);
    // Depth-first, first match in list order. A submenu whose own ID matches is returned itself.
    for(i = 0;i < menuItems.size() && item == null;i++) {
      thisItem = (MenuItem) menuItems.elementAt(i);
      if(thisItem.getID() == ID) {
        item = thisItem;
      } else if(thisItem instanceof Menu) {
        item = ((Menu) thisItem).findItem(ID);
      }
    }
    return(item); 
  }

  /**
   * Sets or unsets the check mark on a specified <a href="MenuItem.html">MenuItem</a>.
   *
   * @param int id The ID of the Menu item to set or unset
   * @param boolean on set to <b>true</b> to check the <b>id</b> item
   * @return true if successfully set item, false if item not found
   * @see MenuItem
   */

  public boolean checkItem(int id, boolean on) {
    MenuItem item;
    item = findItem(id);
    if(item != null) {
      item.check(on);
      item.getOwner().updateItem(item);
      return(true);
    } else {
      return(false);
    }
  }

  void updateItem(MenuItem item) {
    // Before a handle exists, nothing is sent; the stored item state is applied when the menu is
    // created.
    if(menuHandle != 0) {
      SetMenuItemInfo(getHandle(), item.getID(), 0, item.getMenuItemInfo());
    }
  }

  void createHandle() {
    // Guarded, so repeated calls keep the first handle.
    if(menuHandle == 0) {
      super.createHandle();

      menuHandle = Windows.CreatePopupMenu();

      // MIIM_SUBMENU
      super.info.fMask |= 4;
      super.info.hSubMenu = menuHandle;
    }
  }

  /**
   * Gets a submenu within the specified menu.
   * @param int index the index of the menu
   */

  public Menu getSubMenu(int index)
  {
    // index counts only submenus. With items [A, M1, B, M2], index 1 stops at itemIndex 4 and
    // returns element 3, M2. An index past the last submenu returns null.
    int subMenuIndex = -1;
    int itemIndex    = 0;

    if(menuItems == null) return(null);
    for(;itemIndex < menuItems.size() && subMenuIndex < index;itemIndex++) { 
      if(menuItems.elementAt(itemIndex) instanceof Menu) subMenuIndex++;
    }
    if(subMenuIndex == index) {
      return((Menu) menuItems.elementAt(itemIndex - 1));
    }
    return(null);
  }

  // 
  // Win32 SDK Functions
  //

  public native static int InsertMenuItem(int hMenu, int ID, int byPosition, MENUITEMINFO info);
  public native static int GetMenuItemInfo(int hMenu, int ID, int byPosition, MENUITEMINFO info);
  public native static int SetMenuItemInfo(int hMenu, int ID, int byPosition, MENUITEMINFO info);

}
