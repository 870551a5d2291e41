/*
 * Wraps a GDI brush whose handle comes either from a stock object or from CreateBrushIndirect over
 * a LOGBRUSH that the instance keeps. The stock-brush constants share one instance each. The
 * public constructors pick a hollow, solid or hatched style and fill the colour and hatch fields
 * before creating the handle.
 */
package welroren.win32;

public final class Brush extends GDIObject {
	public static final Brush WHITE = new Brush(Windows.GetStockObject(Windows.WHITE_BRUSH));
	public static final Brush LTGRAY= new Brush(Windows.GetStockObject(Windows.LTGRAY_BRUSH));
	public static final Brush GRAY = new Brush(Windows.GetStockObject(Windows.GRAY_BRUSH));
	public static final Brush DKGRAY = new Brush(Windows.GetStockObject(Windows.DKGRAY_BRUSH));
	public static final Brush BLACK = new Brush(Windows.GetStockObject(Windows.BLACK_BRUSH));
	public static final Brush NULL = new Brush(Windows.GetStockObject(Windows.NULL_BRUSH));

	public static final int SOLID = Windows.BS_SOLID;
	public static final int HOLLOW = Windows.BS_HOLLOW;
	public static final int HATCHED = Windows.BS_HATCHED;

	public static final int HORIZONTAL =  Windows.HS_HORIZONTAL;
	public static final int VERTICAL   =  Windows.HS_VERTICAL;
	public static final int FDIAGONAL  =  Windows.HS_FDIAGONAL;
	public static final int BDIAGONAL  =  Windows.HS_BDIAGONAL;
	public static final int CROSS      =  Windows.HS_CROSS;
	public static final int DIAGCROSS  =  Windows.HS_DIAGCROSS;

	LOGBRUSH lb;
    
	/**
	 * Only wraps an existing handle, such as a stock brush, and does not call create.
	 */
	protected Brush(int _hdl) 
	{ 
		lb = new LOGBRUSH();
		hdl = _hdl; 
	}
	public Brush() 
    { 
        lb = new LOGBRUSH();
        lb.lbStyle = Windows.BS_HOLLOW;
		hdl = create(); 
    }
   	public Brush(int r, int g, int b) 
    { 
    	this(new Color(r,g,b)); 
    }
	public Brush(LOGBRUSH logbrush) 
    { 
        lb = logbrush;
		hdl = create(); 
    }
   	public Brush(Color clr) 
    { 
        lb = new LOGBRUSH();
        lb.lbStyle = Windows.BS_SOLID;
        lb.lbColor = clr.getRGB();
		hdl = create(); 
    }
   	/**
   	 * The style argument is a hatch pattern such as HORIZONTAL or DIAGCROSS, not a brush style;
   	 * the brush style is always BS_HATCHED.
   	 */
   	public Brush(Color clr, int style) 
    { 
        lb = new LOGBRUSH();
        lb.lbStyle = Windows.BS_HATCHED;
        lb.lbHatch = style;
        lb.lbColor = clr.getRGB();
		hdl = create(); 
    }
	protected int create() 
    {
		return Windows.CreateBrushIndirect(lb);
	}
}
