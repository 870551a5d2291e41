package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.win32.windynamic;

/**
 * This class represents a windows status bar common control.
 *
 * @see Dialog
 */
public class StatusBar extends Control {
	// Default style: child, visible
	public static final int STATUSBAR_STANDARD_STYLE = WS_CHILD | WS_VISIBLE;
	static {
		// p-invoke called to ensure that common controls are initialized.
	  Windows.InitCommonControls();
	}
	
	private boolean simpleWindow = true;
	private int minimumHeight;
	private int [] parts;
	/**
	 * This method specifies the text to display in any status bar part.
	 * Nothing happens while the window has not been created.
	 *
	 * @param part           This parameter specifies the part peviously defined.
	 * @param partText       This is a java style string indicating what text to
	 * set into each part of the statusbar.
	 */
	public void setStatusText(int part , String partText)
	{
	  // Text given before the window exists is dropped, not stored. Parts, height and simple mode,
	  // by contrast, are kept and replayed in onCreate.
	  if (windowHandle == 0)
		return;
	  // The string goes into global memory only for the duration of the message. SB_SETTEXT copies
	  // the text, so the block is freed right away.
	  int addr  = DllLib.stringToHGlobal(partText);
	  sendMessage(windynamic.SB_SETTEXT,part,addr);
	  DllLib.freeHGlobal(addr);
	}
	/**
	 * Returns an array of integers containing the x coordinate of each of
	 * the status bar parts.
	 *
	 * @return An array of integers containing the x coordinate of each status bar parts,
	 * or null if the window has not been created
	 */
	public int [] getParts( )
	{
		if (windowHandle != 0)
		{
			// The first call asks only for the count; the second fills an array of that size with
			// each part's coordinate.
			int partCount = sendMessage(SB_GETPARTS,0,0);
			int [] result =  new int [partCount];
			sendMessage(SB_GETPARTS,partCount,result);
			// The cache is refreshed so that a later onCreate replays the current parts.
			parts = result;
			return result ;
		}
		else
			return null ;
	}
	/**
	 * This method allows you to specify where each part will start based on
	 * its x coordinate
	 *
	 * @param values         This is an array of integers specifying the x
	 * coordinate least left for each part.
	 */
	public void setParts(int []values)
	{
		// The array is stored first so onCreate can apply it to a window created later. It is kept
		// by reference, not copied.
		parts = values;
		if (windowHandle != 0)
		{
			sendMessage(SB_SETPARTS,values.length,values);
		}
	}
	// Applies the settings stored before the window existed
	public void onCreate(CREATESTRUCT lpcs)
	{
		// Replays the state given while windowHandle was 0. Simple mode is always applied; parts
		// and height only when they were set.
		setSimple(simpleWindow);
		if (parts != null)
			setParts (parts);
		if (minimumHeight != 0)
			setMinimumHeight(minimumHeight);
	}
	/**
	 * Create an instance of a StatusBar.
	 *
	 * @param hostWindow The host window where this control resides.
	 * @param id The ID of the status bar.
	 */
	public StatusBar(Window hostWindow,int id) {
		super(hostWindow, null,id);
		setStyle(STATUSBAR_STANDARD_STYLE);
	}
	/**
	 * Overrides the window class to return the STATUSBAR windows class.
	 * @returns The window class of the Status Bar box.
	 */
	public final WindowClass getWindowClass() {
		return WindowClass.getWindowClass("msctls_statusbar32");
	}
	
	/**
	 * Set the height of status bar
	 *
	 * @param height The minimum height of status bar
	 */
	public void setMinimumHeight(int height)
	{
		minimumHeight = height;
		if (windowHandle != 0)
			sendMessage(SB_SETMINHEIGHT,height,0);
	}
	
	/**
	 * This method specifies the text to display in the simple status bar.
	 * 
	 * @param newStatusText This is a java style string indicating what
	 * text to set into the statusbar.
	 */
	public void setStatusText(String newStatusText)
	{
		// Part index 0xFF addresses the simple-mode text area.
		setStatusText(0x00FF, newStatusText);
	}

	/**
	 * This method allows you to set the statusBar to a "simple" or "composite" window
	 * status bar.  A "simple" status bar is a simple text area, a
	 * "composite" status bar has parts.
	 *
	 * @param value          This parameter specifies which type of status bar to
	 * create either a "simple" or "composite" window status bar.
	 */
	public void setSimple(boolean value)
	{
		simpleWindow = value;
		if (windowHandle != 0)
			sendMessage(SB_SIMPLE,(value) ? 1 : 0,0);
	}
}
