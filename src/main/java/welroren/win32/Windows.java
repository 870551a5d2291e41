/*
 * Declares the Win32 calls as static native methods, so the macro methods are the only Java bodies
 * here and callers reach everything through static calls on Windows. Pointers and callback
 * addresses also travel as ints, text comes back in StringBuffers the caller sizes, and structs
 * such as RECT, MSG or WNDCLASS go in as objects. Implementing win makes that interface's
 * constants, such as WM_CREATE, reachable as Windows members. Results are the raw Win32 values, so
 * failure shows as 0, false or another sentinel the caller must check.
 */
package welroren.win32;

import com.ms.win32.WNDCLASS;
import com.ms.win32.win;

/**
 * The Win32 functions the toolkit and the program call, with the SDK's names
 * and parameter order (handles are ints), the SDK macros, and the constants.
 */
public class Windows implements win {

	// macros
	public static int MAKELPARAM(int low, int high) { return (low & 0xffff) | (high << 16); }
	/**
	 * A short low word is sign-extended when widened, so the mask keeps it out of the high half:
	 * MAKELPARAM((short) -1, (short) 2) gives 0x0002FFFF. The high word needs no mask because the
	 * shift pushes its extra bits out.
	 */
	public static int MAKELPARAM(short low, short high) { return (low & 0xffff) | (high << 16); }
	/**
	 * The result is unsigned, so a packed coordinate of -1 comes back as 65535 and needs a cast to
	 * short to be signed; LOWORD(0x12345678) is 0x5678.
	 */
	public static int LOWORD(int l) { return l & 0xffff; }
	/**
	 * The arithmetic shift copies the sign bit down and the mask clears it again:
	 * HIWORD(0xFFFE0001) is 0xFFFE (65534), not -2.
	 */
	public static int HIWORD(int l) { return (l >> 16) & 0xffff; }
	/**
	 * Builds a COLORREF with red in the low byte and blue in bits 16 to 23: RGB(255, 128, 0) is
	 * 0x000080FF. Each part is masked to 0..255, so 256 wraps to 0.
	 */
	public static int RGB(int r, int g, int b) { return (r & 0xff) | ((g & 0xff) << 8) | ((b & 0xff) << 16); }

	// user32: windows, classes, messages
	public native static int CreateWindowEx(int dwExStyle, String lpClassName, String lpWindowName, int dwStyle, int x, int y, int nWidth, int nHeight, int hWndParent, int hMenu, int hInstance, int lpParam);
	public native static boolean DestroyWindow(int hWnd);
	public native static boolean ShowWindow(int hWnd, int nCmdShow);
	public native static boolean SetWindowText(int hWnd, String lpString);
	/**
	 * nMaxCount counts the terminating null, so the whole text needs GetWindowTextLength(hWnd) +
	 * 1; the result is the number of characters copied.
	 */
	public native static int GetWindowText(int hWnd, StringBuffer lpString, int nMaxCount);
	public native static int GetWindowTextLength(int hWnd);
	public native static boolean GetWindowRect(int hWnd, RECT lpRect);
	public native static boolean ScreenToClient(int hWnd, POINT lpPoint);
	public native static boolean SetWindowPos(int hWnd, int hWndInsertAfter, int X, int Y, int cx, int cy, int uFlags);
	public native static int GetWindowLong(int hWnd, int nIndex);
	/**
	 * Returns the previous value, so replacing GWL_WNDPROC hands back the old procedure to keep
	 * for CallWindowProc.
	 */
	public native static int SetWindowLong(int hWnd, int nIndex, int dwNewLong);
	public native static boolean EnableWindow(int hWnd, boolean bEnable);
	public native static int SetFocus(int hWnd);
	public native static int GetParent(int hWnd);
	public native static int GetActiveWindow();
	public native static int GetDesktopWindow();
	public native static int GetDlgItem(int hDlg, int nIDDlgItem);
	public native static int GetClassName(int hWnd, StringBuffer lpClassName, int nMaxCount);
	public native static short RegisterClass(WNDCLASS lpWndClass);
	/**
	 * With hInstance 0 it finds system classes such as BUTTON or EDIT; it returns false when no
	 * such class exists.
	 */
	public native static boolean GetClassInfo(int hInstance, String lpClassName, WNDCLASS lpWndClass);
	public native static int DefWindowProc(int hWnd, int Msg, int wParam, int lParam);
	public native static int DefDlgProc(int hDlg, int Msg, int wParam, int lParam);
	public native static int DefFrameProc(int hWnd, int hWndMDIClient, int uMsg, int wParam, int lParam);
	public native static int DefMDIChildProc(int hWnd, int uMsg, int wParam, int lParam);
	/**
	 * Calls a procedure by its saved address, which is how a message reaches the procedure a class
	 * or window has replaced.
	 */
	public native static int CallWindowProc(int lpPrevWndFunc, int hWnd, int Msg, int wParam, int lParam);
	public native static int SendMessage(int hWnd, int Msg, int wParam, int lParam);
	public native static int SendMessage(int hWnd, int Msg, int wParam, String lParam);
	public native static int SendMessage(int hWnd, int Msg, int wParam, StringBuffer lParam);
	public native static int SendMessage(int hWnd, int Msg, int wParam, int[] lParam);
	public native static int SendMessage(int hWnd, int Msg, int wParam, Object lParam);
	public native static boolean PostMessage(int hWnd, int Msg, int wParam, int lParam);
	public native static void PostQuitMessage(int nExitCode);
	public native static boolean GetMessage(MSG lpMsg, int hWnd, int wMsgFilterMin, int wMsgFilterMax);
	public native static boolean TranslateMessage(MSG lpMsg);
	public native static int DispatchMessage(MSG lpMsg);
	/**
	 * In a message loop this goes before TranslateMessage and DispatchMessage; true means the
	 * dialog already handled the message, so it must not be dispatched again.
	 */
	public native static boolean IsDialogMessage(int hDlg, MSG lpMsg);
	public native static boolean TranslateMDISysAccel(int hWndClient, MSG lpMsg);
	/**
	 * A result of WAIT_OBJECT_0 + nCount means input of a kind in dwWakeMask arrived rather than a
	 * handle being signaled.
	 */
	public native static int MsgWaitForMultipleObjects(int nCount, int[] pHandles, boolean fWaitAll, int dwMilliseconds, int dwWakeMask);
	public native static int MsgWaitForMultipleObjectsEx(int nCount, int[] pHandles, int dwMilliseconds, int dwWakeMask, int dwFlags);

	// user32: dialogs, message boxes
	public native static int DialogBoxIndirectParam(int hInstance, int hDialogTemplate, int hWndParent, int lpDialogFunc, int dwInitParam);
	/**
	 * Returns the modeless dialog's handle at once, so its keyboard messages need IsDialogMessage
	 * in the caller's loop; the modal DialogBoxIndirectParam runs its own loop until EndDialog.
	 */
	public native static int CreateDialogIndirectParam(int hInstance, int lpTemplate, int hWndParent, int lpDialogFunc, int lParamInit);
	public native static boolean EndDialog(int hDlg, int nResult);
	public native static int GetDialogBaseUnits();
	public native static int MessageBox(int hWnd, String lpText, String lpCaption, int uType);
	public native static boolean MessageBeep(int uType);

	// user32: menus, accelerators, timers
	public native static int CreateMenu();
	public native static int CreatePopupMenu();
	public native static boolean DestroyMenu(int hMenu);
	public native static boolean InsertMenuItem(int hMenu, int uItem, boolean fByPosition, MENUITEMINFO lpmii);
	public native static boolean SetMenu(int hWnd, int hMenu);
	public native static boolean DrawMenuBar(int hWnd);
	public native static boolean TrackPopupMenu(int hMenu, int uFlags, int x, int y, int nReserved, int hWnd, RECT prcRect);
	/**
	 * lpaccl holds ACCEL entries as three shorts each (fVirt in the low byte of the first, then
	 * key, then command ID); cEntries counts entries, not shorts.
	 */
	public native static int CreateAcceleratorTable(short[] lpaccl, int cEntries);
	public native static boolean DestroyAcceleratorTable(int hAccel);
	public native static boolean TranslateAccelerator(int hWnd, int hAccTable, MSG lpMsg);
	/**
	 * With lpTimerFunc 0 each expiry posts WM_TIMER to hWnd; KillTimer needs the same hWnd and
	 * event ID.
	 */
	public native static int SetTimer(int hWnd, int nIDEvent, int uElapse, int lpTimerFunc);
	public native static boolean KillTimer(int hWnd, int uIDEvent);

	// user32: icons, cursors, painting
	public native static int LoadIcon(int hInstance, int lpIconName);
	public native static int LoadImage(int hinst, String lpszName, int uType, int cxDesired, int cyDesired, int fuLoad);
	public native static int CreateIconFromResource(int presbits, int dwResSize, boolean fIcon, int dwVer);
	public native static boolean DestroyIcon(int hIcon);
	public native static boolean DrawIcon(int hDC, int X, int Y, int hIcon);
	public native static boolean DrawIconEx(int hdc, int xLeft, int yTop, int hIcon, int cxWidth, int cyWidth, int istepIfAniCur, int hbrFlickerFreeDraw, int diFlags);
	public native static int LoadCursor(int hInstance, int lpCursorName);
	public native static int LoadCursorFromFile(String lpFileName);
	public native static boolean DestroyCursor(int hCursor);
	public native static int SetCursor(int hCursor);
	public native static boolean SetCursorPos(int X, int Y);
	public native static boolean GetCursorPos(POINT lpPoint);
	/**
	 * Moves a display counter instead of setting a state: the cursor shows while the count is 0 or
	 * more, so every false needs a matching true.
	 */
	public native static int ShowCursor(boolean bShow);
	public native static boolean ClipCursor(RECT lpRect);
	public native static int GetDC(int hWnd);
	public native static int ReleaseDC(int hWnd, int hDC);
	public native static int GetSysColor(int nIndex);
	public native static int FillRect(int hDC, RECT lprc, int hbr);
	public native static int FrameRect(int hDC, RECT lprc, int hbr);
	public native static int DrawText(int hDC, String lpString, int nCount, RECT lpRect, int uFormat);
	/**
	 * Returns the text's width in the low word and its height in the high word, as
	 * GetTabbedTextExtent does.
	 */
	public native static int TabbedTextOut(int hDC, int X, int Y, String lpString, int nCount, int nTabPositions, int[] lpnTabStopPositions, int nTabOrigin);
	public native static int GetTabbedTextExtent(int hDC, String lpString, int nCount, int nTabPositions, int[] lpnTabStopPositions);
	// the POINT by value: x in the low 32 bits, y in the high 32 bits
	public native static boolean PtInRect(RECT lprc, long pt);

	// gdi32
	public native static int GetStockObject(int fnObject);
	/**
	 * Returns the object that was selected before, which should be selected back before the DC is
	 * released or the new object deleted.
	 */
	public native static int SelectObject(int hdc, int hgdiobj);
	public native static boolean DeleteObject(int hObject);
	public native static boolean DeleteDC(int hdc);
	public native static int GetObject(int hgdiobj, LOGFONT lpvObject);
	public native static int GetDeviceCaps(int hdc, int nIndex);
	/**
	 * A negative nHeight asks for character height in device units: 10 points at 96 pixels per
	 * inch is -MulDiv(10, GetDeviceCaps(hdc, LOGPIXELSY), 72), which gives -13.
	 */
	public native static int CreateFont(int nHeight, int nWidth, int nEscapement, int nOrientation, int fnWeight, int fdwItalic, int fdwUnderline, int fdwStrikeOut, int fdwCharSet, int fdwOutputPrecision, int fdwClipPrecision, int fdwQuality, int fdwPitchAndFamily, String lpszFace);
	public native static int CreateFontIndirect(LOGFONT lplf);
	public native static int CreatePen(int fnPenStyle, int nWidth, int crColor);
	public native static int CreateBrushIndirect(LOGBRUSH lplb);
	public native static int SaveDC(int hdc);
	public native static boolean RestoreDC(int hdc, int nSavedDC);
	public native static int SetBkColor(int hdc, int crColor);
	public native static int GetBkColor(int hdc);
	public native static int SetTextColor(int hdc, int crColor);
	public native static int GetTextColor(int hdc);
	public native static int SetBkMode(int hdc, int iBkMode);
	public native static int GetBkMode(int hdc);
	public native static int SetROP2(int hdc, int fnDrawMode);
	public native static boolean MoveToEx(int hdc, int X, int Y, POINT lpPoint);
	public native static boolean LineTo(int hdc, int nXEnd, int nYEnd);
	/**
	 * Points travel as x, y pairs, so 2n ints hold n points and the count parameters count points.
	 */
	public native static boolean Polyline(int hdc, int[] lppt, int cPoints);
	public native static boolean Polygon(int hdc, int[] lpPoints, int nCount);
	public native static boolean PolyBezierTo(int hdc, int[] lppt, int cCount);
	public native static boolean Rectangle(int hdc, int nLeftRect, int nTopRect, int nRightRect, int nBottomRect);
	public native static boolean RoundRect(int hdc, int nLeftRect, int nTopRect, int nRightRect, int nBottomRect, int nWidth, int nHeight);
	public native static boolean Ellipse(int hdc, int nLeftRect, int nTopRect, int nRightRect, int nBottomRect);
	public native static boolean FloodFill(int hdc, int nXStart, int nYStart, int crFill);
	public native static boolean ExtFloodFill(int hdc, int nXStart, int nYStart, int crColor, int fuFillType);
	public native static boolean PatBlt(int hdc, int nXLeft, int nYLeft, int nWidth, int nHeight, int dwRop);
	public native static boolean BitBlt(int hdcDest, int nXDest, int nYDest, int nWidth, int nHeight, int hdcSrc, int nXSrc, int nYSrc, int dwRop);
	public native static boolean StretchBlt(int hdcDest, int nXOriginDest, int nYOriginDest, int nWidthDest, int nHeightDest, int hdcSrc, int nXOriginSrc, int nYOriginSrc, int nWidthSrc, int nHeightSrc, int dwRop);
	public native static boolean TextOut(int hdc, int nXStart, int nYStart, String lpString, int cbString);
	public native static boolean ExtTextOut(int hdc, int X, int Y, int fuOptions, RECT lprc, String lpString, int cbCount, int[] lpDx);
	public native static boolean GetTextExtentPoint32(int hdc, String lpString, int c, SIZE lpSize);
	public native static boolean BeginPath(int hdc);
	public native static boolean EndPath(int hdc);
	public native static boolean CloseFigure(int hdc);
	public native static boolean StrokePath(int hdc);
	public native static boolean FillPath(int hdc);
	/**
	 * With nSize 0 it returns the number of points in the path, so lpPoints (two ints per point)
	 * and lpTypes (one byte per point) can be sized first.
	 */
	public native static int GetPath(int hdc, int[] lpPoints, byte[] lpTypes, int nSize);

	// comctl32, comdlg32
	public native static void InitCommonControls();
	public native static boolean GetOpenFileName(OPENFILENAME lpofn);
	public native static boolean GetSaveFileName(OPENFILENAME lpofn);

	// kernel32
	public native static int GetModuleHandle(String lpModuleName);
	/**
	 * Multiplies with a 64-bit intermediate, then divides and rounds to nearest: MulDiv(10, 96,
	 * 72) is 13, and a zero denominator or overflow gives -1.
	 */
	public native static int MulDiv(int nNumber, int nNumerator, int nDenominator);
	public native static boolean CloseHandle(int hObject);
	public native static int CreateFile(String lpFileName, int dwDesiredAccess, int dwShareMode, int lpSecurityAttributes, int dwCreationDisposition, int dwFlagsAndAttributes, int hTemplateFile);
	/**
	 * Returns the low 32 bits of the size and stores the high 32 bits in lpFileSizeHigh[0].
	 */
	public native static int GetFileSize(int hFile, int[] lpFileSizeHigh);
	public native static int CreateFileMapping(int hFile, int lpAttributes, int flProtect, int dwMaximumSizeHigh, int dwMaximumSizeLow, String lpName);
	public native static int MapViewOfFile(int hFileMappingObject, int dwDesiredAccess, int dwFileOffsetHigh, int dwFileOffsetLow, int dwNumberOfBytesToMap);
	public native static boolean UnmapViewOfFile(int lpBaseAddress);
	public native static int CreateEvent(SECURITY_ATTRIBUTES lpEventAttributes, boolean bManualReset, boolean bInitialState, String lpName);
	public native static boolean SetEvent(int hEvent);
	public native static boolean ResetEvent(int hEvent);
	public native static boolean PulseEvent(int hEvent);
	public native static int CreateMutex(SECURITY_ATTRIBUTES lpMutexAttributes, boolean bInitialOwner, String lpName);
	public native static boolean ReleaseMutex(int hMutex);
	public native static int WaitForSingleObject(int hHandle, int dwMilliseconds);
	public native static int WaitForSingleObjectEx(int hHandle, int dwMilliseconds, boolean bAlertable);
	/**
	 * With bWaitAll false, the result minus WAIT_OBJECT_0 is the index in lpHandles of the
	 * signaled handle.
	 */
	public native static int WaitForMultipleObjects(int nCount, int[] lpHandles, boolean bWaitAll, int dwMilliseconds);
	public native static int WaitForMultipleObjectsEx(int nCount, int[] lpHandles, boolean bWaitAll, int dwMilliseconds, boolean bAlertable);
}
