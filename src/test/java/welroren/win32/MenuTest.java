/*
 * Builds menus and checks them two ways. In-process, items added before and after the bar's handle
 * exists are found by ID, checked and grayed, with the states read back from Windows. Through the
 * console, a child JVM runs main and prints the item IDs. The test clicks File/Open, which shows a
 * popup, and then the popup's Copy, which exits the loop; the child's output must end with the
 * lines those clicks produce.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Menus: items found, checked and enabled on the menu Windows holds; chosen on the console. */
class MenuTest {
	/** Run with the console: a window with a menu bar; its File/Open shows a popup menu, whose Copy ends the loop. */
	public static void main(String[] args) throws Exception {
		Application app = new Application();
		MainMenu bar = new MainMenu();
		Menu file = new Menu("File"), popup = new Menu("Edit");
		MenuItem open = new MenuItem("Open"), copy = new MenuItem("Copy");
		file.addMenuItem(open);
		bar.addMenu(file);
		popup.addMenuItem(copy);
		Window w = new Window("Menus", 0, 0, 200, 100) {
			public void onCommand(Window from, int id, int code) {
				System.out.println("chose " + id);
				if (id == open.getID())
					popup.showContext(this, 0, 0);
				else
					app.exit();
			}
		};
		w.windowMenu = bar;
		w.create();
		w.show();
		System.out.println("ids " + open.getID() + " " + copy.getID());
		app.run();
	}

	@Test
	void theConsoleChoosesFromTheMenuBarAndAPopup() throws Exception {
		Process p = CommonDialogTest.withConsole(getClass());
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder out = new StringBuilder();
		String line;
		// Reads output up to the line carrying the IDs, which are known only once main has made
		// the items.
		while ((line = in.readLine()) != null && !line.startsWith("ids "))
			out.append(line).append('\n');
		assertNotNull(line, out.toString());
		String[] ids = line.split(" ");
		// Open is clicked, the popup is closed without a choice, Open is clicked again, then Copy;
		// each showing of the popup prints its "[menu]" line.
		p.getOutputStream().write(("click " + ids[1] + "\nclose\nclick " + ids[1] + "\nclick " + ids[2] + "\n").getBytes());
		p.getOutputStream().close();
		if (!p.waitFor(30, TimeUnit.SECONDS))
			p.destroy(); // it hangs: the menus did not answer
		while ((line = in.readLine()) != null)
			out.append(line).append('\n');
		String chosen = "chose " + ids[1] + "\n[menu] " + ids[2] + " Copy;\n";
		assertTrue(out.toString().endsWith(chosen + chosen + "chose " + ids[2] + "\nExiting main loop\n"), out.toString());
	}

	/**
	 * The 0 flag makes GetMenuItemInfo take the item's command ID, not its position, so the state
	 * comes from the menu Windows holds.
	 */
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
		// -1 is no item's ID, so the lookup gives null and checkItem gives false.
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
