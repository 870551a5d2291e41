/*
 * Creates the system MDI client window for an MDIFrame, handing it a client-create structure
 * through the create parameter.
 */
package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.dll.Root;

class MDIClient extends Window {
  private MDIFrame              mdiFrame;
  private CLIENTCREATESTRUCT    cc;
  private int                   ccRoot;

  public MDIClient(MDIFrame mdiFrame) {
    super(mdiFrame);

    this.mdiFrame = mdiFrame;

    // WS_CHILD | WS_VISIBLE | WS_CLIPCHILDREN
    super.windowStyle = 1375731712;
  }

  public CreateParams getCreateParams() {
    CreateParams params = super.getCreateParams();

    this.cc = new CLIENTCREATESTRUCT();

    cc.hWindowMenu  = 0; // no window menu
    // Windows created by the client get IDs starting at this value.
    cc.idFirstChild = 10000;

    // Rooting lets DllLib.addrOf pass the struct's address; dispose frees that root.
    this.ccRoot       = Root.alloc(cc);
    params.param      = DllLib.addrOf(this.ccRoot);

    return(params);
  }

  public WindowClass getWindowClass() {
    return(WindowClass.getWindowClass("MDICLIENT"));
  }

  public void dispose() {
    Root.free(this.ccRoot); 
  }
}
