/*
 * Holds one int as either a COLORREF or a system colour index. Plain colours are stored as
 * 0x00BBGGRR, so red sits in the low byte; for example, LTRED is 0x0000FF. Values with the top bit
 * set are non-negative only as unsigned numbers, so in Java they are negative and act as
 * references to system colours. getRGB resolves such a value through GetSysColor each time it is
 * called. The component getters all work on that resolved value.
 */
package welroren.win32;

/**
 *	A high level abstraction of a color representation.
 */

public final class Color 
{
	public static final Color BLACK       = new Color(0x000000);
	public static final Color DKGRAY      = new Color(0x404040);
	public static final Color RED         = new Color(0x00007F);
	public static final Color GREEN       = new Color(0x007F00);
	public static final Color BROWN       = new Color(0x007F7F);
	public static final Color BLUE        = new Color(0x7F0000);
	public static final Color MAGENTA     = new Color(0x7F007F);
	public static final Color CYAN        = new Color(0x7F7F00);
	public static final Color GRAY        = new Color(0x808080);
	public static final Color LTGRAY      = new Color(0xC0C0C0);
	public static final Color LTRED       = new Color(0x0000FF);
	public static final Color LTGREEN     = new Color(0x00FF00);
	public static final Color LTYELLOW    = new Color(0x00FFFF);
	public static final Color LTBLUE      = new Color(0xFF0000);
	public static final Color LTMAGENTA   = new Color(0xFF00FF);
	public static final Color LTCYAN      = new Color(0xFFFF00);
	public static final Color WHITE       = new Color(0xFFFFFF);
	
	/**
	 * Each system colour keeps its index in the low byte under the 0x80000000 flag. Several names
	 * share one value, such as DESKTOP and BACKGROUND.
	 */
	public static final Color SCROLLBAR         = new Color(0x80000000);
	public static final Color BACKGROUND        = new Color(0x80000001);
	public static final Color ACTIVECAPTION     = new Color(0x80000002);
	public static final Color INACTIVECAPTION   = new Color(0x80000003);
	public static final Color MENU              = new Color(0x80000004);
	public static final Color WINDOW            = new Color(0x80000005);
	public static final Color WINDOWFRAME       = new Color(0x80000006);
	public static final Color MENUTEXT          = new Color(0x80000007);
	public static final Color WINDOWTEXT        = new Color(0x80000008);
	public static final Color CAPTIONTEXT       = new Color(0x80000009);
	public static final Color ACTIVEBORDER      = new Color(0x8000000A);
	public static final Color INACTIVEBORDER    = new Color(0x8000000B);
	public static final Color APPWORKSPACE      = new Color(0x8000000C);
	public static final Color HIGHLIGHT         = new Color(0x8000000D);
	public static final Color HIGHLIGHTTEXT     = new Color(0x8000000E);
	public static final Color BTNFACE           = new Color(0x8000000F);
	public static final Color BTNSHADOW         = new Color(0x80000010);
	public static final Color GRAYTEXT          = new Color(0x80000011);
	public static final Color BTNTEXT           = new Color(0x80000012);
	public static final Color INACTIVECAPTIONTEXT = new Color(0x80000013);
	public static final Color BTNHIGHLIGHT      = new Color(0x80000014);
	public static final Color DKSHADOW3D        = new Color(0x80000015);
	public static final Color LIGHT3D           = new Color(0x80000016);
	public static final Color INFOTEXT          = new Color(0x80000017);
	public static final Color INFOBK            = new Color(0x80000018);
	public static final Color DESKTOP           = new Color(0x80000001);

	
	public static final Color FACE3D           = new Color(0x8000000F);
	public static final Color SHADOW3D         = new Color(0x80000010);
	public static final Color HIGHLIGHT3D      = new Color(0x80000014);
	public static final Color HILIGHT3D        = new Color(0x80000014);
	public static final Color BTNHILIGHT       = new Color(0x80000014);

	int value;

	public int getRGB()
	{
		// A negative value is a system colour reference. For example, BTNFACE, 0x8000000F, masks
		// down to index 15.
		if( value >= 0 ) return value;
		return Windows.GetSysColor(value & 0xFF);
	}
	public int getValue() {
		return value;
	}
	public Color(int clrVal) 
    {
        value = clrVal;
    }
    public Color(int r, int g, int b)
    {
        this(Windows.RGB(r,g,b));
    }
	/**
	 * Reads the low byte of the resolved COLORREF; getGreen and getBlue shift by 8 and 16 bits.
	 */
	public int getRed()
	{	
        return getRGB() & 0xFF;
	}
	public int getBlue()
	{
		return (getRGB() >> 16) & 0xFF;
	}
	public int getGreen()
	{
		return (getRGB() >> 8) & 0xFF;
	}
}
