package welroren.win32;

/**
 * The Log Brush Structure
 */
public class LOGBRUSH
{
	public int lbStyle;
	/**
	 * A COLORREF laid out as 0x00BBGGRR.
	 */
	public int lbColor;
	public int lbHatch;
}
