/*
 * Field holder for a list-view item; mask selects which fields are meaningful.
 */
package welroren.win32;

public class LVITEM
{
	public int mask;
	public int iItem;
	public int iSubItem;
	public int state;
	public int stateMask;
	public String pszText;
	public int cchTextMax;
	public int iImage;
	public int lParam;
	public int iIndent;
}
