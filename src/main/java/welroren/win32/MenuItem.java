package welroren.win32;

/**
 * An item of a Menu, with the MENUITEMINFO that describes it to Windows.
 */
public class MenuItem {
	static int nextID = 40000;

	MENUITEMINFO item = new MENUITEMINFO();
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
		item.fMask = Windows.MIIM_ID | Windows.MIIM_TYPE | Windows.MIIM_STATE;
		item.fType = Windows.MFT_STRING;
		item.wID = itemID;
		item.dwTypeData = text;
		item.cch = text != null ? text.length() : 0;
		return item;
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
		item.fState = on ? item.fState | Windows.MFS_CHECKED : item.fState & ~Windows.MFS_CHECKED;
	}

	public void enable(boolean on) {
		item.fState = on ? item.fState & ~Windows.MFS_GRAYED : item.fState | Windows.MFS_GRAYED;
	}

	public void setText(String text) {
		this.text = text;
	}
}
