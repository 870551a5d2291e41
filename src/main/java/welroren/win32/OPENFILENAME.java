/*
 * Mirrors the Win32 OPENFILENAME structure for the common file dialogs, with lStructSize set from
 * its marshalled size. lpstrFile is an int, so the file-name buffer is passed as a native address.
 */
package welroren.win32;

import com.ms.dll.DllLib;

public class OPENFILENAME {
	public int lStructSize = DllLib.sizeOf(this);
	public int hwndOwner;
	public int hInstance;
	public String lpstrFilter;
	public int lpstrCustomFilter;
	public int nMaxCustFilter;
	public int nFilterIndex;
	public int lpstrFile;
	public int nMaxFile;
	public int lpstrFileTitle;
	public int nMaxFileTitle;
	public String lpstrInitialDir;
	public String lpstrTitle;
	public int Flags;
	public short nFileOffset;
	public short nFileExtension;
	public String lpstrDefExt;
	public int lCustData;
	public int lpfnHook;
	public int lpTemplateName;
}
