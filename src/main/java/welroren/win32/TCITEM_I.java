/*
 * Copy of TCITEM's fields with pszText as a native address; TabControl.getItem fills that buffer.
 */
package welroren.win32;

class TCITEM_I {
	public int mask;
	public int dwState;
	public int dwStateMask;
	public int pszText;
	public int cchTextMax;
	public int iImage;
	public int lParam;
}
