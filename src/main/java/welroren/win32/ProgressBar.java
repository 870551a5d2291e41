/*
 * Progress bar control; common controls load once per class, and setters send range and position
 * messages.
 */
package welroren.win32;

/* 
************************************************************************ 
* ProgressBar 
************************************************************************ 
*/ 

public class ProgressBar extends Control {

  public static final int PROGRESS_STANDARD_STYLE = WS_CHILD | WS_VISIBLE;

  public WindowClass getWindowClass() {
    return(WindowClass.getWindowClass("msctls_progress32"));
  }

  static {
    // Registers the common control classes before any progress bar window is created.
    Windows.InitCommonControls();
  }

  ProgressBar() {
  }

  public ProgressBar(Window Parent, int ID) {
    super(Parent, null, ID);
    windowStyle = PROGRESS_STANDARD_STYLE;
  }

  /** 
   * Set the range of the progress bar
   */

  public void setRange(int Min, int Max) {
    // Min fills the low word and Max the high word of lParam.
    sendMessage(1025, 0, Windows.MAKELPARAM(Min, Max));
  }

  /** 
   * Set the position of the progress bar
   */

  public void setPos(int Pos) {
    sendMessage(1026, Pos);
  }

}
