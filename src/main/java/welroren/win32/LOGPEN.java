/*
 * Plain field holder for a pen description: style, width, color.
 */
package welroren.win32;

public class LOGPEN
{
	public int lopnStyle;
	public int lopnWidth;
	public int lopnColor;
}
