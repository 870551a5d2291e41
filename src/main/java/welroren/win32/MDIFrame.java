package welroren.win32;

import com.ms.win32.Kernel32;

/**
 * MDIFrame provides an MDIClient area for MDIChild's, which are implementations of
 * <a href="MDIChild.html">MDIChild</a>.
 *
 * @see welroren.win32.MDIChild
 *
 */

public class MDIFrame extends Window {
  protected MDIClient     mdiClient;
  protected MDIChild      activeChild;

  /**
   * Does nothing before the frame has a handle or when m is null. DrawMenuBar repaints the changed
   * menu bar.
   */
  private void setMDIMenu(MainMenu m, Menu mnuWindow) {
    if(getHandle() != 0 && m != null) {
      // WM_MDISETMENU
      if(mnuWindow != null) {
        this.mdiClient.sendMessage(560, m.getHandle(), mnuWindow.getHandle());
      } else {
        this.mdiClient.sendMessage(560, m.getHandle(), 0);
      }
      Windows.DrawMenuBar(getHandle());
    }
  }

  protected void defWindowProc(WindowMessage M) {
    // Runs only if no earlier handler has already done default processing.
    if(M.doDefault) {
      if(super.defWindowProc == 0) {
        // Frame windows must route default handling through DefFrameProc with the client handle.
        M.lResult = Windows.DefFrameProc(M.hwnd, this.mdiClient.windowHandle, M.msg, M.wParam, M.lParam);
      } else {
        M.lResult = Windows.CallWindowProc(super.defWindowProc, M.hwnd, M.msg, M.wParam, M.lParam);
      }
      M.doDefault = false;
    }
  }

  /**
   * Asks the MDIClient to refresh the frame menu
   * and redraws the menu bar.
   */

  public void refreshMDIMenu() {
    // WM_MDIREFRESHMENU
    this.mdiClient.sendMessage(564, 0, 0);
    Windows.DrawMenuBar(getHandle());
  }

  public void onCreate(CREATESTRUCT cs) {
    super.onCreate(cs);
    try {
      // The client is a child of the frame, so it can only be created once the frame handle
      // exists.
      this.mdiClient.create();
    } catch(WindowException E) {
    }
  }

  /**
   * Create MDIFrame with the default size
   *
   * @param String s The display caption
   */

  public MDIFrame(String s) {
    super(s);
    // WS_CLIPCHILDREN
    super.windowStyle        |= 0x2000000;
    this.mdiClient            = new MDIClient(this);
    this.activeChild          = null;
  }

  /**
   * Create MDIFrame with the specified size
   *
   * @param String s The display caption
   * @param int x The initial x coordinate of the window
   * @param int y The initial y coordinate of the window
   * @param int w The initial width of the window
   * @param int h The initial height of the window
   * @see Window
   */

  public MDIFrame(String s, int x, int y, int w, int h) {
    super(s, x, y, w, h);
    // WS_CLIPCHILDREN
    super.windowStyle        |= 0x2000000;
    this.mdiClient            = new MDIClient(this);
  }

  /**
   * Arranges all minimized MDI child windows in the frame.
   */

  public final void arrangeIcons() {
    // WM_MDIICONARRANGE
    this.mdiClient.sendMessage(552);
  }

  /**
   * Arranges the MDI child windows in a cascade format.
   */

  public final void cascadeWindows() {
    // WM_MDICASCADE
    this.mdiClient.sendMessage(551);
  }

  /**
   * Builds the native create structure from the child's parameters and asks the client to create
   * the child.
   */
  Window createChild(MDIChild mdiChild) throws WindowException {
    MDICREATESTRUCT        mcs;
    WindowClass            wc;
    CreateParams           cp;

    if(super.windowHandle == 0) throw(new WindowException("MDIFrame.createChild: Frame is not created"));

    mcs           = new MDICREATESTRUCT();
    cp            = mdiChild.getCreateParams();
    // The class name is read before register() is called further down.
    mcs.szClass   = mdiChild.getWindowClass().getClassName();
    mcs.szTitle   = cp.caption;
    mcs.hOwner    = Kernel32.GetModuleHandle(null);
    mcs.x         = cp.x;
    mcs.y         = cp.y;
    mcs.cx        = cp.cx;
    mcs.cy        = cp.cy;
    mcs.style     = cp.style;
    mcs.lParam    = cp.param;

    wc            = mdiChild.getWindowClass().register();
    // The lock stops two creations of the same class from replacing each other's target window
    // between setTargetWindow and the send.
    synchronized(wc) {
      wc.setTargetWindow(mdiChild);
      // WM_MDICREATE
      if(this.mdiClient.sendMessage(544, 0, mcs) != 0) mdiChild.show();
    }
    return(mdiChild);
  }

  /**
   * Returns the active MDIChild, or null if no
   * MDIChild is active.
   *
   * @see MDIChild
   */

  protected MDIChild getActiveChild() {
    return(activeChild);
  }

  /**
   * A child with its own menu shows that menu. Otherwise, including when mdiChild is null, the
   * frame's menu is shown.
   */
  protected void setActiveChild(MDIChild mdiChild) {
    this.activeChild = mdiChild;
    if(mdiChild != null && mdiChild.getMenu() != null) {
      setMDIMenu(mdiChild.getMenu(), mdiChild.getWindowMenu());
    } else {
      setMDIMenu(getMenu(), getWindowMenu());
    }
  }

  /**
   * Replaces the menu and/or window submenu associated
   * with the MDIFrame. Calling <a href="MDIChild.html#setMenu">MDIChild.setMenu</a> overrides
   * the default menu associated with the MDIFrame when the MDIChild
   * is active.
   *
   * @param MainMenu windowMenu The MainMenu for the MDIFrame
   * @see MDIChild
   */

  public void setMenu(MainMenu windowMenu) {
    // The menu is always stored, even when an active child's menu is currently shown.
    super.windowMenu = windowMenu;

    // Only set the default MDI menu items if there is no
    // active child with its own menu!

    if(activeChild == null || activeChild.getMenu() == null) {
      setMDIMenu(windowMenu, getWindowMenu());
    }
  }

  protected boolean preProcessMessage(MSG msg) {
    // Returns true when the message was used as an MDI system accelerator and must not be
    // dispatched again.
    if(Windows.TranslateMDISysAccel(this.mdiClient.getHandle(), msg)) return(true);
    return(false);
  }

  /**
   * Arranges the MDI child windows so that they are tiled.
   *
   * @param int how 0 = vertical tiling, 1 = horizontal tiling
   */

  public final void tileWindows(int how) {
    // WM_MDITILE
    this.mdiClient.sendMessage(550, how);
  }

  /**
   * Arranges the MDI child windows so that they are tiled horizontally.
   */

  public final void tileWindowsHorizontally() {
    tileWindows(1);
  }

  /**
   * Arranges the MDI child windows so that they are tiled vertically.
   */

  public final void tileWindowsVertically() {
    tileWindows(0);
  }

  /**
   * Method for getting the window menu (usually a submenu of the menu bar).
   */
  protected Menu getWindowMenu() {
    if(getMenu() != null) {
       return(getMenu().getSubMenu(0));
    } 
    return(null);
 }

  /**
   * Children are destroyed through the client, not directly.
   */
  protected void destroyChild(MDIChild mdiChild) {
    // WM_MDIDESTROY
    this.mdiClient.sendMessage(545, mdiChild.getHandle());
  }

}
