package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.dll.Win32Exception;

/**
 * Represents the Windows native icon.
 * This class encapsulates the icon in Windows. An Icon can
 * be used to represent the State of a Windows that has been
 * minimized, the window bar, the task bar etc.
 * System icons are preloaded.
*/
public class Icon
{
	/**
	 * System icons are loaded with a zero instance handle and shared by every user of these
	 * constants.
	 */
	public static final Icon APPLICATION = new Icon( Windows.LoadIcon(0,32512 ));

	/// The hand icon
    
	public static final Icon HAND =new Icon( Windows.LoadIcon(0, 32513 ));
	
	/// The question mark icon
    
	public static final Icon QUESTION = new Icon( Windows.LoadIcon( 0, 32514 ) );
	
	/// The exclamation mark icon	
    public static final Icon EXCLAMATION = new Icon( Windows.LoadIcon( 0, 32515 )) ;
	
	/// The asterisk icon
    
	public static final Icon ASTERISK = new Icon( Windows.LoadIcon( 0, 32516 )) ;
	
	/// The Windows icon
    
	public static final Icon WINLOGO = new Icon( Windows.LoadIcon( 0, 32517 )) ;
	
	/// The exclamation mark icon
    
	public static final Icon WARNING = EXCLAMATION;
	
	/// The hand icon
    
	public static final Icon ERROR = HAND;

	/// The asterisk icon
    
	public static final Icon INFORMATION = ASTERISK;
	
	int hdl;

	/** create an instance of Icon using given native icon handle */
    
	protected Icon(int hdl)
	{
		// The handle is taken as given, without a zero check. finalize will destroy it.
		this.hdl = hdl;
	}

	/** create an instance of Icon using an icon file */
    
	public Icon(String fileName)
	{
		// IMAGE_ICON, loaded from file at default size
		hdl = Windows.LoadImage(Windows.GetModuleHandle(null), fileName, 1, 0, 0, 80);
		// A zero handle means loading failed; the exception carries the last Win32 error code.
		if(hdl == 0) throw new Win32Exception(DllLib.getLastWin32Error());
	}
    
    /***
     * Returns the native icon handle.
     */
    
    public int getHandle() { return hdl; }
    
    /***
     * Destroys the native icon with <code>DestroyIcon()</code>.
     */
    
    public void finalize()
    {
    	// A zero handle is skipped.
    	if(hdl != 0) Windows.DestroyIcon(hdl);
    }
}
