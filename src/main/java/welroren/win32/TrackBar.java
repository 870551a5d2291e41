package welroren.win32;

/**
 * This class represents a windows trackbar common control.
 *
 * @see Dialog
 */
public class TrackBar extends Control {
	//=========================================
	// Horizontal is default. To make the TrackBar vertical, use TRACKBAR_VERT_STYLE.
	// Ticks on both sides, automatic ticks, child, visible, tab stop
	public static final int TRACKBAR_HORZ_STYLE = TBS_HORZ | TBS_BOTH | TBS_AUTOTICKS |
										WS_CHILD | WS_VISIBLE | WS_TABSTOP;
	public static final int TRACKBAR_VERT_STYLE = TBS_VERT | TBS_BOTH | TBS_AUTOTICKS |
										WS_CHILD | WS_VISIBLE | WS_TABSTOP;
	static {
		// loads common controls dll
	  Windows.InitCommonControls();
	}
        /**
         * Cached values: the getters refresh them from the window when it exists, and onCreate
         * pushes them into a new window. The defaults are range 1 to 100 and position 50.
         */
        protected int numTicks;
        protected int pos = 50;
        protected int max = 100;
        protected int min = 1;
		protected int pageSize= 10;
        protected int lineSize= 1;
		protected int interval = 10;
	public int getPageSize()
	{
		if (windowHandle != 0)
		{ 
			pageSize =  sendMessage(TBM_GETPAGESIZE);
		}
			return pageSize ;
	}
	public void setPageSize(int value)
	{
		pageSize = value;
		if (windowHandle != 0)
		{ 
			// The page size goes in lParam; wParam is unused.
			sendMessage(TBM_SETPAGESIZE,0,pageSize);
		}
	}
	// Applies the settings stored before the window existed
	public void onCreate(CREATESTRUCT cs)
	{
		super.onCreate(cs);
		// The range is applied before the position so the position lands inside the new range; set
		// first, it could be clamped to the old one.
		setRangeMin(min);
		setRangeMax(max);
		setPosition(pos);
		setPageSize(pageSize);
		setLineSize(lineSize);
		setInterval(interval);
	}
	/**
	 * This constructor create an instance of a TrackBar.
	 *
	 * @param hostDialog The host window where this control resides.
	 * @param ID The ID of the trackbar.
	 */
	public TrackBar(Window hostDialog,int ID) {
			super(hostDialog,null,ID);
			setStyle(TRACKBAR_HORZ_STYLE);
	}
	/**
	 * This method get the largest list position for the slider control of TrackBar
	 *
	 * @return max a zero based logical position of the slider control
	 */
	public int getRangeMax()
	{
		if (windowHandle  != 0)
		{
			max =  sendMessage(TBM_GETRANGEMAX);
		}
		return max ;
	}
	/**
	 * This method set the largest list position for the slider control of TrackBar
	 *
	 * @param max This parameter specify the max of range for the slider control.  
	 */
	public void setRangeMax(int max)
	{
		this.max = max;
	  if (windowHandle  != 0)
	  {
		// wParam 1 makes the control redraw after the change.
		sendMessage(TBM_SETRANGEMAX, 1, max);
	  }
	}
    /**
     * Overrides the window class to return the trackbar windows class.
     *
     * @returns The window class of the trackbar box.
     */
	public WindowClass getWindowClass() {
		return WindowClass.getWindowClass("msctls_trackbar32");
	}
	/**
	 * This method get the AutoTicks interval
	 *
	 * @return the AutoTicks interval of the TrackBar.
	 */
	public int getInterval() {
		// Derived from the tick count and the cached min and max, which are not re-read here. With
		// min 1, max 100 and 12 ticks, (100 - 1) / 11 gives 9. With one tick or fewer, the last
		// set value is returned.
		getTicks();
		if (numTicks > 1)
			interval = (max - min) / (numTicks - 1);
		return interval;
	}
	
	/**
	 * This method set the AutoTicks interval
	 *
	 * @param value specify the AutoTicks interval to set to TrackBar.
	 */
	public void setInterval(int value) {
		interval = value;
	  if (windowHandle  != 0)
	  {
		sendMessage(TBM_SETTICFREQ, interval);
	  }
	}
	/**
	 * This method get the current number of ticks have been set.
	 *
	 * @return numTicks the number of ticks to be returned        
	 */
	public int getTicks()
	{
		if (windowHandle   != 0)
		{
			numTicks = sendMessage(TBM_GETNUMTICS);
		}
		return numTicks ;
	}
	/**
	 * This method get the current position of the slider control.
	 *
	 * @return pos a zero based logical position of the slider control.             	
	 */
	public int getPosition()
	{
		if (windowHandle   != 0)
		{
			pos = sendMessage(TBM_GETPOS);
		}
		return pos ;
	}
	/**
	 * This method get the number of positions to move the slider.
	 *
	 * @return lineSize value specifiy the number of positions to move the control.
	 */
	public int getLineSize()
	{
		if (windowHandle != 0)
		{ 
			lineSize =  sendMessage(TBM_GETLINESIZE);
		}
			return lineSize ;
	}
	/**
	 * This method set the number of positions to move the slider.
	 *
	 * @param value This parameter specify the number of positions to move the control.
	 */
	public void setLineSize(int value)
	{
		lineSize = value;
		if (windowHandle != 0)
		{ 
			sendMessage(TBM_SETLINESIZE,0, lineSize);
		}
	}
	/**
	 * This method set the current position of the slider control.
	 *
	 * @param value This parameter indicates the new logical position.
	 */
	public void setPosition(int value)
	{
		pos = value;
		if (windowHandle  != 0)
		{
			// wParam 1 redraws the slider at the new position.
			sendMessage(TBM_SETPOS,1,value);
		}
	}
	/**
	 * This method get the smallest list position for the slider control of TrackBar
	 *
	 * @return min a zero based logical position of the slider control
	 */
	public int getRangeMin()
	{
		if (windowHandle  != 0)
		{
			min =sendMessage(TBM_GETRANGEMIN);
		}
		return min ;
	}
	/**
	 * This method set the smallest list position for the slider control of TrackBar
	 *
	 * @param value This parameter indicates the new minimum of the range.
	 */
	public void setRangeMin(int value)
	{
		min = value;
		if (windowHandle  != 0)
		{
			// wParam 1 makes the control redraw after the change.
			sendMessage(TBM_SETRANGEMIN,1, value);
		}
	}
}
