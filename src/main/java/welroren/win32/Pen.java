package welroren.win32;

/**
 * The BLACK, WHITE and NULL stock pens are fetched once, when the class loads.
 */
public final class Pen extends GDIObject {
  
  /**
   * The Pen to draw black lines
   */ 
  public final static Pen BLACK = new Pen(Windows.GetStockObject(7));

  /**
   * The Pen to draw white lines
   */
  public final static Pen WHITE = new Pen(Windows.GetStockObject(6));

  /**
   * The Pen to draw null lines
   */
  public final static Pen NULL  = new Pen(Windows.GetStockObject(8));
  
  /**
   * Style for a pen that draws a solid line 
   * @see Pen#Pen(Color,int,int)
   */
  public final static int SOLID = 0;
    
  /**
   * Style for a pen that draws a dashed line
   * @see Pen#Pen(Color,int,int)
   */
  public final static int DASH = 1;
  
  /**
   * Style for a pen that draws a dotted line
   * @see Pen#Pen(Color,int,int)
   */
  public final static int DOT = 2;
  
  /**
   * Style for a pen that draws a dashed-dotted line
   * @see Pen#Pen(Color,int,int)
   */
  public final static int DASHDOT = 3;
  
  /**
   * Style for a pen that draws a dashed-dot-dotted line
   * @see Pen#Pen(Color,int,int)
   */
  public final static int DASHDOTDOT = 4;
  
  /**
   * Style for a pen that draws no line
   * @see Pen#Pen(Color,int,int)
   */
  public final static int NULLPEN = 5;
  
  /**
   * Style for a pen that draws a solid line with insideframe semantics
   * @see Pen#Pen(Color,int,int)
   */
  public final static int INSIDEFRAME = 6;

  /**
   * Wraps an existing pen handle.
   * @param hdl the handle that will be returned by the Pen object
   */
  protected Pen(int hdl) {
    // Wraps an existing handle without creating a new pen.
    this.hdl = hdl;
  }

  /**
   * Creates a new Pen
   * @param color the <a href="Color.html">Color</a> of the Pen
   * @param style the style of the line
   * @param width the width of the line
   * @see Color
   * @see Pen#SOLID
   * @see Pen#DASH
   * @see Pen#DOT
   * @see Pen#DASHDOT
   * @see Pen#DASHDOTDOT
   * @see Pen#NULLPEN
   * @see Pen#INSIDEFRAME
   */
  public Pen(Color color, int style, int width) {
    // Dashed and dotted styles only draw as patterns when width is 1 or less. Wider pens draw
    // solid lines. A width of 0 draws one pixel wide.
    hdl = Windows.CreatePen(style, width, color.getRGB());
  }
  
  /**
   * Creates a new Pen
   * @param lp a LOGPEN
   * @see Color#Color(int)
   */
  public Pen(LOGPEN lp) {
    // Color, style and width are copied from the LOGPEN into a new pen.
    this(new Color(lp.lopnColor), lp.lopnStyle, lp.lopnWidth);
  }
  
  /**
   * Creates a new solid Pen one pixel wide
   * @param color the <a href="Color.html">Color</a> of the Pen
   * @see Color
   */
  public Pen(Color color) {
    // Same as Pen(color, SOLID, 1).
    this(color, SOLID, 1);
  }

  /**
   * Creates a new Pen one pixel wide
   * @param color the <a href="Color.html">Color</a> of the Pen
   * @param style the style of the line
   * @see Color
   * @see Pen#SOLID
   * @see Pen#DASH
   * @see Pen#DOT
   * @see Pen#DASHDOT
   * @see Pen#DASHDOTDOT
   * @see Pen#NULLPEN
   * @see Pen#INSIDEFRAME
   */
  public Pen(Color color, int style) {
    this(color, style, 1);
  }
}
