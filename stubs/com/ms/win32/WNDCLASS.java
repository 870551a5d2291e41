// Stand-in for the Microsoft SDK for Java's com.ms.win32.WNDCLASS (the Win32 WNDCLASS structure).
package com.ms.win32;

public class WNDCLASS {
	public int style;
	public int lpfnWndProc;
	public int cbClsExtra;
	public int cbWndExtra;
	public int hInstance;
	public int hIcon;
	public int hCursor;
	public int hbrBackground;
	public String lpszMenuName;
	public String lpszClassName;
}
