package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Menus: items found, checked and enabled on the menu Windows holds (issue 4). */
class MenuTest {
	static int state(Menu menu, MenuItem item) {
		MENUITEMINFO info = new MENUITEMINFO();
		info.fMask = Windows.MIIM_STATE;
		Menu.GetMenuItemInfo(menu.getHandle(), item.getID(), 0, info);
		return info.fState;
	}

	@Test
	void itemsAreFoundCheckedAndEnabled() {
		MainMenu bar = new MainMenu();
		Menu file = new Menu("File");
		MenuItem open = new MenuItem("Open"), quit = new MenuItem("Quit");
		file.addMenuItem(open);
		bar.addMenu(file);
		assertNotEquals(0, bar.getHandle());
		file.addMenuItem(quit); // added to the menu already made
		assertSame(quit, bar.findItem(quit.getID()));
		assertSame(file, quit.getOwner());
		assertNull(bar.findItem(-1));
		assertSame(file, bar.getSubMenu(0));
		assertTrue(bar.checkItem(open.getID(), true));
		assertTrue(bar.enableItem(quit.getID(), false));
		assertEquals(Windows.MFS_CHECKED, state(file, open));
		assertEquals(Windows.MFS_GRAYED, state(file, quit));
		bar.checkItem(open.getID(), false);
		bar.enableItem(quit.getID(), true);
		assertEquals(0, state(file, open) | state(file, quit));
		assertFalse(bar.checkItem(-1, true));
	}
}
