/*
 * Notification header fields, a text address and an inline char buffer for tooltip text.
 */
package welroren.win32;

public class ToolTipText {
	public int hwndFrom;
	public int idFrom;
	public int code ;
	public int text ;
	public char [] textBuffer;
	public int hInst;
	public int flags;
}
