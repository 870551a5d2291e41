/*
 * Shows the standard Windows open or save file dialog and keeps its settings between calls. Every
 * constructor ends in reset, which supplies the explorer-style option, an all-files filter pair
 * and the name pattern *.*. Setters adjust these settings, then getOpenFileName or getSaveFileName
 * runs doDialog, which packs them into an OPENFILENAME, copies the name into a native buffer and,
 * on success, reads back the chosen path and its file title for getFileName and getFileTitle.
 */
package welroren.win32;

import com.ms.dll.DllLib;

public class FileDialog extends Window
{
	
    public static final int READONLY = 0x00000001; 
    public static final int OVERWRITEPROMPT =2;                    
    public static final int HIDEREADONLY= 0x00000004;      
    public static final int NOCHANGEDIR = 0x00000008;              
    public static final int SHOWHELP = 0x00000010;                 
    public static final int ENABLEHOOK=0x00000020;                 
    public static final int ENABLETEMPLATE = 0x00000040;           
    public static final int ENABLETEMPLATEHANDLE =0x00000080;      
    public static final int NOVALIDATE= 0x00000100;                
    public static final int EXTENSIONDIFFERENT = 0x00000400;       
    public static final int PATHMUSTEXIST = 0x00000800;            
    public static final int FILEMUSTEXIST = 0x00001000;            
    public static final int CREATEPROMPT = 0x00002000;             
    public static final int SHAREAWARE = 0x00004000;               
    public static final int NOREADONLYRETURN = 0x00008000;         
    public static final int NOTESTFILECREATE =0x00010000;          
    public static final int NONETWORKBUTTON = 0x00020000;          
    public static final int NOLONGNAMES =0x00040000;               
    public static final int EXPLORER =0x00080000;                  
    public static final int NODEREFERENCELINKS =  0x00100000;      
    public static final int LONGNAMES  =0x00200000;     
    int options;
    String[] filters;
    String name;
    String fileTitle;
    int filterIndex;
    String initialDir;
	String defExtension;
	public FileDialog()
	{
		this(null);
	}
	public FileDialog(Window parent)
	{
		super(parent);
		// Gives doDialog the non-null name and filter list it depends on.
		reset();
	}
	public FileDialog(Window parent,String text)
	{
		super(parent);
		setText(text);
		reset();
	}
	public final String[] getFilters()
	{
		return filters;
	}
	/** 
	 * Sets the list of filters; null restores the default all-files filter.
	 */
	public final void setFilters(String[] filters)
	{
		// A non-null array is kept as given, so later changes by the caller show up in the next
		// dialog.
		if (filters != null)
			this.filters = filters;		
		else this.filters = new String[]{"All files (*.*)","*.*"};
	}
	
	static native int CommDlgExtendedError();
	public final int getOptions()
	{
		return options;
	}
	public boolean getOpenFileName(String name) 
	{
		if (name!=null)
			this.name = name;
		// A null name keeps the previous one, so a repeated call starts from the last chosen path.
		return doDialog(false);
	}
	public boolean getSaveFileName(String name)
	{
		if (name!=null)
			this.name = name;
		return doDialog(true);
	}
	public final void setOptions(int options)
	{
		this.options = options;
	}
	public final int getFilterIndex()
	{
		return filterIndex;
	}
	public final String getInitialDir()
	{
		return initialDir;
	}
	public final void setFilterIndex(int filterIndex)
	{
		this.filterIndex = filterIndex;
	}
	public final void setInitialDir(String initialDir)
	{
		this.initialDir = initialDir;
	}
	/**
	 * Builds the double-null-terminated list the dialog reads: each string ends in a null, and one
	 * more null closes the list, e.g. the default pair becomes "All files (*.*)\0*.*\0\0".
	 */
	private String packFilters()
	{
		String s ="";
		for (int i=0;i<filters.length;i++)
		{
			s += filters[i]+'\0';
		}
		return s+'\0';
	}
	/***
	 * Call after getOpenFileName is called
	 * @return the name of file without directory
	 */
	public final String getFileTitle()
	{
		return fileTitle;
	}
	/***
	 * Call after getOpenFileName is called
	 * @return the name of file including directory
	 */
	public final String getFileName()
	{
		return name;
	}
	private boolean doDialog(boolean save)
	{
		OPENFILENAME ofn = new OPENFILENAME();
		// With no parent window, the currently active window owns the dialog.
		ofn.hwndOwner =parentWindow==null? 
			Windows.GetActiveWindow():parentWindow.getHandle();
		ofn.hInstance = Windows.GetModuleHandle(null);
		ofn.lpstrFilter = packFilters();
		ofn.lpstrCustomFilter=0;
		ofn.nMaxCustFilter=0;
		ofn.nFilterIndex=filterIndex;
		// The buffer holds at least 256 characters, or the name plus its terminator if longer; a
		// 300-character name gives 301.
		ofn.nMaxFile = Math.max(256, name.length() + 1);
		ofn.lpstrFile =DllLib.allocHGlobal(ofn.nMaxFile * DllLib.systemDefaultCharSize);
		DllLib.copy(name.toCharArray(),0,ofn.lpstrFile,name.length());
		// Writes a two-byte zero after the copied characters, at byte offset length times the
		// character size, to terminate the name.
		DllLib.write2(ofn.lpstrFile,name.length()*DllLib.systemDefaultCharSize,(short)0);		
		ofn.lpstrFileTitle = 0;
		ofn.nMaxFileTitle = 0;
		ofn.lpstrInitialDir = this.initialDir;
		// The window text set by the constructor becomes the dialog title.
		ofn.lpstrTitle = getText();
		ofn.Flags = this.options;
		ofn.lpstrDefExt = this.defExtension;
		boolean state;
		// False means the user cancelled or the dialog failed; name and fileTitle then keep their
		// earlier values.
		if(save) state = Windows.GetSaveFileName(ofn);		
		else state = Windows.GetOpenFileName(ofn);
		if(state)
		{
			name = DllLib.ptrToString(ofn.lpstrFile);
			// nFileOffset is where the file part starts in the path, so for C:\dir\a.txt with
			// offset 7 the title is a.txt.
			fileTitle = name.substring(ofn.nFileOffset);
		}
		// The native buffer is freed whether or not the dialog succeeded, after the result has
		// been copied into a string.
		DllLib.freeHGlobal(ofn.lpstrFile);
		return state;
	}
	public final void setDefExtension(String ext)
	{		
		this.defExtension = ext;
	}
	/**
	 * Sets options back to EXPLORER alone, dropping other flags; the initial directory, filter
	 * index and default extension are left as they were.
	 */
	public void reset()
	{
		options = EXPLORER;		
		setFilters(null);		
		name = "*.*";
	}
}
