/*
 * Native bindings for enumerating child windows and reading control IDs.
 */
package welroren.win32;

import com.ms.dll.Callback;

public class AvantUtils {

	public native static boolean EnumChildWindows(int hWndParent, Callback lpEnumFunc, int lParam);

	public native static int GetDlgCtrlID(int hWnd);
}
