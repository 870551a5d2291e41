package welroren.win32;

/**
 * MDIChild is used by <a href="MDIFrame.html">MDIFrame</a> to display a child frame inside a parent MDIFrame.
 * Implement a class derived from MDIChild to create
 * a child frame; the constructor adds it to the parent MDIFrame.
 *
 * A MDIChild can display a <a href="Menu.html">Menu</a> but unlike a regular frame,
 * it does not have its own menu by default. Calling <a href="MDIChild.html#setMenu">setMenu</a> with a <a href="MainMenu.html#MainMenu">MainMenu</a>
 * gives the MDIChild its own menu while it is active.
 *
 * @see MDIFrame
 */

public class MDIChild extends Window {
  private WindowClass windowClass;

  protected MDIFrame     mdiFrame;

  protected Menu         mnuWindow;

  /**
   * With no stored window procedure, default handling goes to DefMDIChildProc, as MDI children
   * require.
   */
  protected void defWindowProc(WindowMessage M) {
    if(super.defWindowProc == 0) {
      M.lResult = Windows.DefMDIChildProc(M.hwnd, M.msg, M.wParam, M.lParam);
    } else {
      M.lResult = Windows.CallWindowProc(super.defWindowProc, M.hwnd, M.msg, M.wParam, M.lParam);
    }
    // Marks default processing as done for this message.
    M.doDefault = false;
  }

  /**
   * Create MDIChild attached to a MDIFrame parent with the default size
   *
   * @param MDIFrame mdiFrame The parent MDIFrame
   * @param String s The display caption
   */

  public MDIChild(MDIFrame mdiFrame, String s) {
    this(mdiFrame, s, -1, CW_USEDEFAULT,
         CW_USEDEFAULT, CW_USEDEFAULT,
         CW_USEDEFAULT);
  }

  /**
   * Create MDIChild attached to a MDIFrame parent with the default size
   *
   * @param MDIFrame mdiFrame The parent MDIFrame
   * @param String s The display caption
   * @param int style The style of the MDIChild, see <a href="Window.html">Window</a>
   * @see Window
   */

  public MDIChild(MDIFrame mdiFrame, String s, int style) {
    this(mdiFrame, s, style, CW_USEDEFAULT,
         CW_USEDEFAULT, CW_USEDEFAULT,
         CW_USEDEFAULT);
  }

  /**
   * Create MDIChild attached to a MDIFrame parent with the specified size
   *
   * @param MDIFrame mdiFrame The parent MDIFrame
   * @param String s The display caption
   * @param int style The style of the MDIChild, see <a href="Window.html">Window</a>
   * @param int x The initial x coordinate of the window
   * @param int y The initial y coordinate of the window
   * @param int w The initial width of the window
   * @param int h The initial height of the window
   * @see Window
   */

  public MDIChild(MDIFrame mdiFrame, String s, int style, int x, int y, int w, int h) {
    // The base constructor runs first, so a style of -1 is replaced afterwards.
    super(s, style, x, y, w, h);
    // -1 asks for the default style
    if(style == -1) windowStyle = 0;

    // mdiFrame must not be null. The child registers itself with the frame before any subclass
    // constructor body runs.
    this.mdiFrame = mdiFrame;
    this.mdiFrame.addWindow(this);
  }

  /**
   * Override this method to process the deactivation of the
   * MDIChild. This method is called when the MDIChild is deactivated.
   */

  public void onDeactivate() {
  }

  /**
   * Override this method to process the activation of the
   * MDIChild. This method is called when the MDIChild is
   * activated.
   */

 public void onActivate() {
  }

  /**
   * This method is called when a menu or an accelerator associated
   * with the MDIChild is selected. The default implementation
   * calls onCommand in the MDIFrame.
   *
   * @param Window w window that triggered the message
   * @param int ID the id of the accelerator or menu
   * @param int code the code of the message
   *
   * @see Window
   */

  public void onCommand(Window w, int ID, int code) {
    // Commands not handled by a subclass go to the owning frame.
    this.mdiFrame.onCommand(w, ID, code);
  }

  /**
   * Gets the WindowClass of the window. Override this method to change
   * the default implementation; a common implementation is:
   * <blockquote><pre>
   *   public WindowClass getWindowClass() {
   *      WindowClass W = super.getWindowClass();
   *      W.setStyle(style);
   *      return W;
   *   }
   * </pre></blockquote>
   *
   * @see WindowClass
   */

  public WindowClass getWindowClass() {
    // The class is fetched and styled once. Later calls return the same cached object, so changes
    // to it persist.
    if(this.windowClass == null) {
      this.windowClass = super.getWindowClass();
      // CS_VREDRAW | CS_HREDRAW
      windowClass.setStyle(3);
    }
    return(windowClass);
  }

  /**
   * Destroys the MDIChild by asking the parent
   * <a href="MDIFrame.html#destroyChild">MDIFrame.destroyChild</a> to destroy it.
   */

  public void destroy() {
    this.mdiFrame.destroyChild(this);
  }

  /**
   * Handles the MDI activation message. If this MDIChild is being
   * activated, it becomes the active child of the MDIFrame (which also
   * updates the menu bar) and onActivate is called; otherwise the active
   * child is cleared and onDeactivate is called.
   */

  protected void wmMDIActivate(WindowMessage M) {
    // This message reaches both children. lParam holds the handle of the child being activated.
    if(M.lParam == this.windowHandle) {
      this.mdiFrame.setActiveChild(this);
      onActivate();
    } else {
      // Clearing the active child puts the frame's own menu back.
      this.mdiFrame.setActiveChild(null);
      onDeactivate();
    }
  }

  /**
   * The frame creates the handle, so this throws if the frame has no handle yet.
   */
  protected void createHandle() throws WindowException {
    this.mdiFrame.createChild(this);
    // The menu can only be attached once the handle exists.
    if(super.windowMenu != null) {
      Windows.SetMenu(super.windowHandle, super.windowMenu.getHandle());
    }
  }

  /**
   * Sets the MainMenu associated with the MDIChild. It is shown
   * as the frame menu while the MDIChild is active.
   *
   * @param MainMenu m the MainMenu
   */

  public void setMenu(MainMenu m) {
    // Only stored here. The frame shows the menu when this child becomes active.
    super.windowMenu = m;
  }

  protected void windowProc(WindowMessage M) {
    switch(M.msg) {
      // Activation is tracked first, then the message still goes to the base handler.
      case 546 : // WM_MDIACTIVATE
        wmMDIActivate(M);
        break;
    }
    super.windowProc(M);
  }

  /**
   * Overrides onClose to ask the MDIChild whether it may close; if so,
   * closes it and removes it from the MDIFrame, otherwise the close is cancelled.
   *
   * @param WindowMessage Window message that broadcast the call
   */

  public void onClose(WindowMessage M) {
    // WM_QUERYENDSESSION
    if(sendMessage(17) != 0) {
      super.onClose(M);
      this.mdiFrame.removeWindow(this);
    } else {
      // A zero reply keeps the child open, and default close processing is skipped.
      M.lResult = 0;
      M.doDefault = false;
    }
  }

  /**
   * Returns the child's first submenu, or null when the child has no menu.
   */
  protected Menu getWindowMenu() {
    if(getMenu() != null) {
      return(getMenu().getSubMenu(0));
    } 
    return(null);
  }
}
