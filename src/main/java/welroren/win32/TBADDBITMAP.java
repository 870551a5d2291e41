/*
 * Holds an instance handle and a resource ID as two int fields.
 */
package welroren.win32;

class TBADDBITMAP {
	int hInst;
	int nID;
}
