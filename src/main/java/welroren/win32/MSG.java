/*
 * Win32 message record; MDIFrame.preProcessMessage passes it to MDI accelerator translation.
 */
package welroren.win32;

public class MSG {
  public int hwnd;
  public int message;
  public int wParam;
  public int lParam;
  public int time;
  public int pt_x;
  public int pt_y;

}
