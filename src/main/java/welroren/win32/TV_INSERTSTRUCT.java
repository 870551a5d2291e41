/*
 * Groups two handle ints with a nested TV_ITEM for the item being inserted.
 */
package welroren.win32;

class TV_INSERTSTRUCT {
	int hParent;
	int hInsertAfter;
	TV_ITEM item;
}
