package welroren.win32;

/**
 * Holds a width and a height; nothing here checks or normalises them.
 */
public
class SIZE {
	public int cx, // width
			cy; // height
}
