package welroren.win32;

import com.ms.dll.DllLib;

/**
 * NOTIFYICONDATA struct
 */

public class NOTIFYICONDATA {
  /**
   * Size
   */

  public int     cbSize = DllLib.sizeOf(this);

  /**
   * Handle to Window that owns the System Tray icon
   */

  public int     hWnd;

  /**
   * Icon ID
   */

  public int     uID;

  /**
   * Flags telling which members are valid
   */

  public int     uFlags;

  /**
   * Application-defined callback message
   */

  public int     uCallbackMessage;

  /**
   * Icon Handle
   */

  public int     hIcon;

  /**
   * ToolTip Text
   */

  public String  szTip;
}
