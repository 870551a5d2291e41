package welroren.win32;

import com.ms.dll.DllLib;
import com.ms.dll.Root;

/**
 * Defines the base class for common user interface control objects.
 */
public class Control extends Window
{
/**
 * Creation data for an item whose preceding bytes end on a four-byte boundary; ten bytes are
 * copied for it.
 */
final class CreateDataAligned
{
	short cbSize = 8;
	int signature = 0xcafebabe;
	int windowProcRoot;
}

/**
 * Variant with two extra leading bytes, used when the preceding bytes are not four-byte aligned;
 * twelve bytes are copied for it.
 */
final class CreateDataUnaligned
{
	short headerSize = 10;
	short cbSize = 8;
	int signature = 0xcafebabe;
	int windowProcRoot;
}

/**
 * Control Constructor.
 */
Control()
{
}

public Control(
		Window parent, String name, int id)
{
	super(parent, name, id);
}

// Control's implementation
protected void wmPaint(WindowMessage m)
{
}

public void setFocus()
{
	// Without a handle there is nothing to focus, so the call does nothing.
	if (windowHandle != 0)
	{
		// WM_NEXTDLGCTL with lParam TRUE: wParam is the handle of the control to focus
		if (parentWindow != null && parentWindow.getHandle() != 0)
			parentWindow.postMessage(40, windowHandle, 1);
		else
			super.setFocus();
	}
}

byte[] toDialogItemBytes()
{
	DLGITEMTEMPLATE di = new DLGITEMTEMPLATE();
	// size of the native DLGITEMTEMPLATE header
	int cbItemHeader = 18;
	CreateParams cp = getCreateParams();
	int pText, pClsName, cbClsName, cbTitle;
	int pCtlCreateData, cbCtlCreateData, pItemTemplate, cbItemTemplate;
	boolean alignmentOK;
	byte array[];

	di.style = cp.style;
	di.exStyle = cp.exStyle;
	// Coordinates and id are cut to 16 bits to fit the template fields.
	di.x = (short)cp.x;
	di.y = (short)cp.y;
	di.cx = (short)cp.cx;
	di.cy = (short)cp.cy;
	di.id = (short)getWindowID();

	// Copy the dialog item header into our unmanaged data
	pItemTemplate = DllLib.allocHGlobal(cbItemHeader);
	DllLib.copy(di, 0, pItemTemplate, cbItemHeader);

	// Convert the class name to unicode and copy into our unmanaged data
	pClsName = DllLib.stringToHGlobalUni(getClassName());
	cbClsName = getClassName().length() * 2;

	// The template names this class, so it is registered before any dialog creates the item from
	// these bytes.
	getWindowClass().register();
	// Allocated once and kept; only the temporary creation-data root below is freed.
	if (windowProcRoot == 0)
		windowProcRoot = Root.alloc(this);
	// Convert the window text to unicode and copy into our unmanaged data
	if (windowText != null && !(this instanceof Listbox)
			&& !(this instanceof Scrollbar) && !(this instanceof Combobox)
			&& !(this instanceof Edit))
	{
		pText = DllLib.stringToHGlobalUni(windowText);
		cbTitle = windowText.length() * 2 + 2;
	}
	else
	{
		pText = 0;
		cbTitle = 2;
	}

	// check for alignment
	alignmentOK = (((cbItemHeader + cbClsName + 4 + cbTitle) & 0x3) == 0);
	// offset of the creation data within the item template
	pCtlCreateData = cbItemHeader + cbClsName + 4 + cbTitle - 2;
	cbCtlCreateData = 0;

	if (!alignmentOK)
	{
		// header is 10 bytes instead of the normal because items needs to be aligned.
		cbCtlCreateData += 2;
	}
	cbCtlCreateData += 8;

	// The creation data starts right after the title terminator and runs to the end of the array.
	// For the 40-byte example, the 10-byte copy at offset 38 ends exactly at 48.
	cbItemTemplate = cbItemHeader + cbClsName + 4 + cbTitle + cbCtlCreateData;
	array = new byte[cbItemTemplate];

	// now write our data
	DllLib.copy(pItemTemplate, array, 0, cbItemHeader);
	DllLib.copy(pClsName, array, cbItemHeader, cbClsName);

	// if there is any window text
	if (pText != 0)
	{
		DllLib.copy(pText, array, cbItemHeader + cbClsName + 2,
				cbTitle - 2);
	}

	int root;

	if (alignmentOK)
	{
		CreateDataAligned cds = new CreateDataAligned();
		cds.windowProcRoot = windowProcRoot;
		root = Root.alloc(cds);
	}
	else
	{
		CreateDataUnaligned cds = new CreateDataUnaligned();
		cds.windowProcRoot = windowProcRoot;
		root = Root.alloc(cds);
	}

	if (alignmentOK)
	{
		DllLib.copy(DllLib.addrOf(root), array, pCtlCreateData, 10);
	}
	else
	{
		DllLib.copy(DllLib.addrOf(root), array, pCtlCreateData, 12);
	}
	Root.free(root);

	// free the unmanaged data
	DllLib.freeHGlobal(pItemTemplate);
	DllLib.freeHGlobal(pClsName);
	if (pText != 0)
		DllLib.freeHGlobal(pText);

	return array;
}
}
