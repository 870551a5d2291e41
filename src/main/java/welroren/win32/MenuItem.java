/*
 * Keeps one menu item's text, command ID and state in a MENUITEMINFO. check and enable change only
 * fState in that object, and getMenuItemInfo refreshes its mask, type, ID and text.
 */
package welroren.win32;

/**
 * An item of a Menu, with the MENUITEMINFO that describes it to Windows.
 */
public class MenuItem {
	static int nextID = 40000;

	MENUITEMINFO info = new MENUITEMINFO();
	/**
	 * Each item takes the next number from 40000 up when it is built, shared across all menus.
	 */
	int itemID = nextID++;
	String text;
	Menu owner;

	public MenuItem(String text) {
		this.text = text;
	}

	void create() {
		createHandle();
	}

	void createHandle() {
		getMenuItemInfo();
	}

	MENUITEMINFO getMenuItemInfo() {
		info.fMask = Windows.MIIM_ID | Windows.MIIM_TYPE | Windows.MIIM_STATE;
		info.fType = Windows.MFT_STRING;
		info.wID = itemID;
		info.dwTypeData = text;
		info.cch = text != null ? text.length() : 0;
		return info;
	}

	public int getID() {
		return itemID;
	}

	public Menu getOwner() {
		return owner;
	}

	void setOwner(Menu menu) {
		owner = menu;
	}

	public void check(boolean on) {
		// Only the cached state changes here; Windows sees it when this info is next passed to a
		// menu call.
		info.fState = on ? info.fState | Windows.MFS_CHECKED : info.fState & ~Windows.MFS_CHECKED;
	}

	public void enable(boolean on) {
		info.fState = on ? info.fState & ~Windows.MFS_GRAYED : info.fState | Windows.MFS_GRAYED;
	}

	public void setText(String text) {
		this.text = text;
	}
}
