/*
 * Wraps a Win32 dialog box whose template comes either from a ResourceFile or from a DLGTEMPLATE
 * built in memory from the dialog's child controls. template() returns the template's address.
 * createModal passes it to DialogBoxIndirectParam and createHandle passes it to
 * CreateDialogIndirectParam; both calls use the shared DialogProc and pass the Dialog's root as
 * the init parameter. DialogProc ties the handle to its Dialog on WM_INITDIALOG and then sends
 * every message through Window.dispatch. defWindowProc is empty because the dialog manager does
 * the default work. The modal flag set by the last create call decides whether endDialog calls
 * EndDialog or destroy.
 */
package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.dll.Root;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * A dialog box, from a dialog template in a resource file or built from
 * its child controls; modal (createModal) or modeless (create).
 */
public class Dialog extends Window {
	// WS_POPUP | WS_CAPTION | WS_SYSMENU | DS_MODALFRAME
	static final int DIALOG_STANDARD_STYLE = 0x80C80080;
	/**
	 * One DialogProc serves every dialog; its root keeps the callback reachable while Windows
	 * holds its address.
	 */
	static final DialogProc dialogProc = new DialogProc();
	static final int dialogProcRoot = Root.alloc(dialogProc);

	/**
	 * Null means the template is built from children by toDialogBytes.
	 */
	protected ResourceFile resourceFile;
	int dialogID;
	boolean modal;

	public Dialog(Window parent) {
		super(parent);
		windowStyle = DIALOG_STANDARD_STYLE;
	}

	public Dialog(Window parent, String caption) {
		this(parent);
		windowText = caption;
	}

	/**
	 * windowStyle stays zero here because the template in the resource file carries the style.
	 */
	public Dialog(Window parent, ResourceFile resourceFile, int id) {
		super(parent);
		this.resourceFile = resourceFile;
		dialogID = id;
	}

	public Dialog(Window parent, String resourceFileName, int id) throws FileNotFoundException {
		this(parent, new ResourceFile(resourceFileName), id);
		resourceFile.open();
	}

	// The address of the dialog template
	int template() throws WindowException {
		// dispatch frees the root and zeroes it after WM_NCDESTROY, so a Dialog shown again gets a
		// new root here before the root is passed as the init parameter.
		if (windowProcRoot == 0) windowProcRoot = Root.alloc(this);
		if (resourceFile == null) {
			byte[] b = toDialogBytes();
			// A built template lives in a global block that createModal or createHandle frees
			// after the dialog call; a template from the resource file is never freed.
			int addr = DllLib.allocHGlobal(b.length);
			DllLib.copy(b, 0, addr, b.length);
			return addr;
		}
		try {
			return resourceFile.getDialog(dialogID);
		} catch (ResourceNotFoundException e) {
			throw new WindowException(e.getMessage());
		}
	}

	// DLGTEMPLATE, title, then the items, each on a DWORD boundary
	byte[] toDialogBytes() {
		CreateParams cp = getCreateParams();
		DLGTEMPLATE dt = new DLGTEMPLATE();
		dt.style = cp.style;
		dt.dwExtendedStyle = cp.exStyle;
		dt.cdit = (short)children.size();
		dt.x = (short)cp.x;
		dt.y = (short)cp.y;
		dt.cx = (short)cp.cx;
		dt.cy = (short)cp.cy;
		String title = cp.caption != null ? cp.caption : "";
		// 22 fixed bytes, two bytes per title character plus a two-byte terminator, rounded up to
		// a multiple of 4 so the first item starts on a DWORD; for example "Prefs" gives
		// 22+10+2=34, rounded to 36, and the padding stays zero.
		byte[] head = new byte[(22 + title.length() * 2 + 2 + 3) & ~3];
		// The struct is marshalled through a temporary global block so its 22 native bytes can be
		// copied into head.
		int addr = DllLib.allocHGlobal(22);
		DllLib.copy(dt, 0, addr, 22);
		DllLib.copy(addr, head, 0, 22);
		DllLib.freeHGlobal(addr);
		for (int i = 0; i < title.length(); i++) {
			// Each character is written low byte first; the terminator bytes after the title are
			// already zero in the new array.
			head[22 + i * 2] = (byte)title.charAt(i);
			head[23 + i * 2] = (byte)(title.charAt(i) >> 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head, 0, head.length);
		for (int i = 0; i < children.size(); i++) {
			// Items follow in the order of children, the same count written to cdit.
			byte[] b = ((Control)children.elementAt(i)).toDialogItemBytes();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	public int createModal() throws WindowException {
		modal = true;
		int t = template();
		// The return value is the one passed to EndDialog.
		int result = Windows.DialogBoxIndirectParam(Windows.GetModuleHandle(null), t, getCreateParams().parent,
				DllLib.addrOf(dialogProcRoot), windowProcRoot);
		if (resourceFile == null) DllLib.freeHGlobal(t);
		// -1 is the failure result of DialogBoxIndirectParam; the built template has already been
		// freed.
		if (result == -1) throw new WindowException("Dialog.createModal");
		return result;
	}

	protected void createHandle() throws WindowException {
		modal = false;
		int t = template();
		// The return value is not used; DialogProc's attach on WM_INITDIALOG sets windowHandle
		// during this call, so zero afterwards means creation failed.
		Windows.CreateDialogIndirectParam(Windows.GetModuleHandle(null), t, getCreateParams().parent,
				DllLib.addrOf(dialogProcRoot), windowProcRoot);
		if (resourceFile == null) DllLib.freeHGlobal(t);
		if (windowHandle == 0) throw new WindowException("Dialog.create");
	}

	public void endDialog(int result) {
		if (modal) Windows.EndDialog(windowHandle, result);
		else destroy();
	}

	public void onInitDialog(WindowMessage msg) {
	}

	public void onClose(WindowMessage msg) {
		endDialog(IDCANCEL);
		msg.doDefault = false;
	}

	protected void windowProc(WindowMessage msg) {
		if (msg.msg == WM_INITDIALOG) {
			if (font != null) setFont(font);
			// lResult 1 is set before onInitDialog, so an override can set it to 0 to keep the
			// dialog manager from setting the default focus.
			msg.lResult = 1;
			onInitDialog(msg);
			// With doDefault false, Window.windowProc skips defWindowProc for this message.
			msg.doDefault = false;
		}
		super.windowProc(msg);
	}

	// what is left to do is left to the dialog manager (DefDlgProc)
	protected void defWindowProc(WindowMessage msg) {
	}

	public static int toPixelX(int x) {
		// One horizontal base unit spans 4 dialog units and one vertical base unit spans 8; with
		// base units of 8 by 16, x=100 becomes 200 pixels and y=100 becomes 200.
		return x * Windows.LOWORD(Windows.GetDialogBaseUnits()) / 4;
	}

	public static int toPixelY(int y) {
		return y * Windows.HIWORD(Windows.GetDialogBaseUnits()) / 8;
	}

	/** The dialog procedure of every dialog: WM_INITDIALOG brings the Dialog's root. */
	static class DialogProc extends DLGPROC {
		public boolean dlgproc(int hDlg, int msg, int wParam, int lParam) {
			Window w = find(hDlg);
			// The first WM_INITDIALOG brings the Dialog's root in lParam, and attach with proc 0
			// ties the handle to it; earlier messages find no Window and return false, which
			// leaves them to the dialog manager.
			if (w == null && msg == WM_INITDIALOG) (w = (Window)Root.get(lParam)).attach(hDlg, 0);
			if (w == null) return false;
			WindowMessage m = w.dispatch(hDlg, msg, wParam, lParam);
			// For WM_INITDIALOG the result is lResult; for every other message, true tells the
			// dialog manager the message was handled, meaning a handler cleared doDefault.
			return msg == WM_INITDIALOG ? m.lResult != 0 : !m.doDefault;
		}
	}
}
