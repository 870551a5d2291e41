/*
 * Mirrors the Win32 MENUITEMINFO structure; cbSize starts as DllLib's marshalled size of this
 * object.
 */
package welroren.win32;

import com.ms.dll.DllLib;

public class MENUITEMINFO {
	public int cbSize = DllLib.sizeOf(this);
	public int fMask;
	public int fType;
	public int fState;
	public int wID;
	public int hSubMenu;
	public int hbmpChecked;
	public int hbmpUnchecked;
	public int dwItemData;
	public String dwTypeData;
	public int cch;
}
