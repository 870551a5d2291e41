/*
 * Menu bar variant of Menu, whose handle comes from CreateMenu, not CreatePopupMenu.
 */
package welroren.win32;

public class MainMenu extends Menu {
  public MainMenu() { 
    this(null); 

  }
  public MainMenu(String item) { 
    super(item); 

  }
  void createHandle() {
    menuHandle = Windows.CreateMenu();

  }
}
