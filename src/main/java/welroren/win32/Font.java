package welroren.win32;

import java.util.StringTokenizer;

public final class Font extends GDIObject
{
	private static int logPixels;
	/**
	 * Reads the vertical pixels per inch of the screen once at class load. Every point-to-pixel
	 * conversion in this class uses this value.
	 */
	static
	{
		int dc =Windows.GetDC(0);
		// LOGPIXELSY
		logPixels = Windows.GetDeviceCaps(dc,90);
		Windows.ReleaseDC(0,dc);
	}
	
	/**
	 * Stock fonts are wrapped, so finalize never deletes their handles.
	 */
	public static final Font ANSI_FIXED =new Font(Windows.GetStockObject(11));
	public static final Font ANSI_VAR =new Font(Windows.GetStockObject(12));
	public static final Font DEVICE_DEFAULT =new Font(Windows.GetStockObject(14));
	public static final Font OEM_FIXED =new Font(Windows.GetStockObject(10));
	public static final Font SYSTEM =new Font(Windows.GetStockObject(13));
	public static final Font SYSTEM_FIXED =new Font(Windows.GetStockObject(16));
	public static final Font DEFAULT_GUI =new Font(Windows.GetStockObject(17));	
	/**
	 * The same object as DEFAULT_GUI.
	 */
	public static final Font DEFAULT = DEFAULT_GUI;
    
	String name;
	int size;
	int style;
	// the handle of a stock font or of fromHandle belongs elsewhere
	boolean wrapped;

	public static final int PLAIN = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int UNDERLINE = 4;
	public static final int STRIKEOUT = 8;

    /**
     * Produces the name,size,style form that fromString parses, e.g. "Arial,10,1".
     */
    public String toString()
    {
        return new StringBuffer().append( name ).append( "," ).append( size ).append( "," ).append( style ).toString();
    }

	/**
	 * Marks the handle as owned elsewhere. name, size and style stay unset unless the caller fills
	 * them, as fromHandle does.
	 */
	protected Font(int hdl)
	{
		this.hdl = hdl;
		wrapped = true;
	}
	public Font(String name,int size)
	{
		this(name,size,PLAIN);
	}
	public Font(String name,int size,int style)
	{
		this.name = name;
		this.size = size;
		this.style = style;
		hdl = create();
	}
	public Font(LOGFONT logfont)
	{
		hdl = Windows.CreateFontIndirect(logfont);
		name = logfont.lfFaceName;
		// Converts a negative pixel height to points. For example, lfHeight -13 at 96 pixels per
		// inch gives MulDiv(-13,72,96) = -10, so size is 10.
		size = -Windows.MulDiv(logfont.lfHeight,72,logPixels);
		style = PLAIN;
		// A weight of 700 or more counts as bold.
		if( logfont.lfWeight >= 700) style |= BOLD;
		if( logfont.lfItalic != 0) style |= ITALIC;
		if( logfont.lfUnderline != 0) style |= UNDERLINE;
		if( logfont.lfStrikeOut != 0) style |= STRIKEOUT;
	}
	/**
	 * The negative height requests the character height. For example, 10 points at 96 pixels per
	 * inch gives -13. The style bits are passed as they are, and any nonzero value turns the
	 * attribute on.
	 */
	protected int create()
	{
		// size is in points; weight 400 is normal, 700 bold; charset 1 is DEFAULT_CHARSET
		return Windows.CreateFont(
					-Windows.MulDiv(size,logPixels,72),0,0,0
					,(style & BOLD) == 0 ? 400 :700,
					style & ITALIC , style & UNDERLINE, style & STRIKEOUT,
					1,0,0,
					0,0,name);
	}
	/**
	 * Only handles this object created are deleted.
	 */
	public void finalize()
	{
		if (!wrapped) super.finalize();
	}
	public int getStyle()
	{
		return style;
	}
	public String getName()
	{
		return name;
	}
	public int getSize()
	{
		return size;
	}
    /***
     * Return a Font object describing the font given in the string.
     * @param fontString The string containing the description of the
     * desired font item in the form of name,size,style
     * @return Font the font item contains the description as specified in the input argument,
     * or default font if any parsing exception occured
     * */
    public static Font fromString(String fontString)
    {
        // Any failure, such as a missing field or a non-numeric size or style, returns DEFAULT.
        // Tokens beyond the third are ignored.
        String name="";
        int size=0;
        int style=0;
        try
        {
            StringTokenizer tokens = new StringTokenizer( fontString,",");
            name=tokens.nextToken();
            size =Integer.valueOf(tokens.nextToken()).intValue();
            style =Integer.valueOf(tokens.nextToken()).intValue();
        }
        catch(Exception e)
        {
            return DEFAULT;
        }

        return new Font(name,size,style);
    }

    /**
     * Returns a Font object wrapping an existing font handle.
     * The supplied handle must be the handle of a font already created.
     * The method queries the supplied handle and fills in the name, size
     * and style of the font from the information returned by the
     * Window APIs.
     * @param fontHandle An interger handle containing the fontHandle.
     */
    public static Font fromHandle(int fontHandle) {

        // The returned Font is wrapped, so finalizing it never deletes fontHandle. The caller
        // keeps ownership.
        LOGFONT logfont=new LOGFONT();
	    Windows.GetObject(fontHandle,logfont);

        Font font = new Font(fontHandle);

        font.name = logfont.lfFaceName;
        font.size =-Windows.MulDiv(logfont.lfHeight,72,logPixels);
        font.style =PLAIN;
        if( logfont.lfWeight >= 700) font.style |= BOLD;
		if( logfont.lfItalic != 0) font.style |= ITALIC;
		if( logfont.lfUnderline != 0) font.style |= UNDERLINE;
		if( logfont.lfStrikeOut != 0) font.style |= STRIKEOUT;
        return font;
    }


}
