/*
 * Win32 CREATESTRUCT fields in the SDK's order, handles and pointers held as ints.
 */
package welroren.win32;

public class CREATESTRUCT {
	public int lpCreateParams;
	public int hInstance;
	public int hMenu;
	public int hwndParent;
	public int cy;
	public int cx;
	public int y;
	public int x;
	public int style;
	public int lpszName;
	public int lpszClass;
	public int dwExStyle;
}
