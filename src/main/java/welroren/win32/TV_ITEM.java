/*
 * Tree-view item fields; here pszText is a Java String, not an address.
 */
package welroren.win32;

class TV_ITEM {
	int mask;
	int hItem;
	int state;
	int stateMask;
	String pszText;
	int cchTextMax;
	int iImage;
	int iSelectedImage;
	int cChildren;
	int lParam;
}
