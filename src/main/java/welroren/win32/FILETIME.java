/*
 * Plain holder for a timestamp split into low and high halves.
 */
package welroren.win32;

public class FILETIME
{
	public int dwLowDateTime;
	public int dwHighDateTime;
}
