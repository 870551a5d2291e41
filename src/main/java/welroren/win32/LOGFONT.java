/*
 * Holds the fields of a Win32 LOGFONT in the structure's order, with the face name kept as a Java
 * string.
 */
package welroren.win32;

public class LOGFONT {
	public int lfHeight;
	public int lfWidth;
	public int lfEscapement;
	public int lfOrientation;
	public int lfWeight;
	public byte lfItalic;
	public byte lfUnderline;
	public byte lfStrikeOut;
	public byte lfCharSet;
	public byte lfOutPrecision;
	public byte lfClipPrecision;
	public byte lfQuality;
	public byte lfPitchAndFamily;
	public String lfFaceName;
}
