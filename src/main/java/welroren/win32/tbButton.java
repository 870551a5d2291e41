/*
 * Toolbar button fields; state and style are single bytes placed between int fields.
 */
package welroren.win32;

class tbButton {
	public int iBitmap;
	public int idCommand;
	public byte state;
	public byte style;
	public int data;
	public int iString;
}
