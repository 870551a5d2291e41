/*
 * Checked exception; both constructors defer directly to Exception.
 */
package welroren.win32;

public class WindowException extends java.lang.Exception
{
	public WindowException()
	{
	}

	public WindowException(String message)
	{
		super(message);
	}
}
