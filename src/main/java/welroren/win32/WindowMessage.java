/*
 * Holds one window message's handle, id and parameters, plus the result a handler stores in
 * lResult and whether default processing should still run.
 */
package welroren.win32;

public final class WindowMessage implements com.ms.win32.win
{
	public int hwnd;
	public int msg;
	public int wParam;
	public int lParam;
	public int lResult;
	public boolean doDefault;

	public String toString()
	{
		return "HWND=" + hwnd + " MSG=" + msg + " WPARAM=" + wParam + " LPARAM="
				+ lParam;
	}

	protected WindowMessage(int hwnd, int msg, int wParam, int lParam)
	{
		this.hwnd = hwnd;
		this.msg = msg;
		this.wParam = wParam;
		this.lParam = lParam;
		this.lResult = 0;
		// Default processing stays on unless a handler clears this flag.
		this.doDefault = true;
	}

	/**
	 * Returns the notification code, taken from the high word of wParam.
	 */
	public int notifyCode()
	{
		return Windows.HIWORD(wParam);
	}

	public int controlID()
	{
		return Windows.LOWORD(wParam);
	}

	/**
	 * For control notifications, lParam carries the sending control's window handle.
	 */
	public int controlHWND()
	{
		return lParam;
	}

}
