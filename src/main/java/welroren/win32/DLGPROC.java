/*
 * Adapts native dialog callbacks: callback passes every message's four arguments unchanged to the
 * subclass's dlgproc.
 */
package welroren.win32;

import com.ms.dll.Callback;

public abstract class DLGPROC extends Callback
{
public abstract boolean dlgproc(int hDlg, int message, int wParam, int lParam);
protected boolean callback(int hDlg, int message, int wParam, int lParam)
{
	return dlgproc(hDlg, message, wParam, lParam);
}
}
