/*
 * Mirrors the Win32 MDI client creation data: window-menu handle and first child ID.
 */
package welroren.win32;

class CLIENTCREATESTRUCT
	{
		//HMENU
		int hWindowMenu;
		//UINT
		int idFirstChild;

	}
