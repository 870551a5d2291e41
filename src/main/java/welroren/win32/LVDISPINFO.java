/*
 * Pairs a notification header with the list-view item it concerns.
 */
package welroren.win32;

public class LVDISPINFO {
	public NMHDR hdr;
	public LVITEM item;
}
