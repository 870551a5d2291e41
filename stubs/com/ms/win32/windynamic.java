// Stand-in for the Microsoft SDK for Java's com.ms.win32.windynamic: the message numbers that differ
// between the ANSI and Unicode Win32 functions, with their Unicode values (strings are Unicode here).
package com.ms.win32;

public class windynamic {
	public static final int LVM_INSERTITEM = 4173;	// LVM_INSERTITEMW
	public static final int LVM_SETITEMTEXT = 4212;	// LVM_SETITEMTEXTW
	public static final int SB_SETTEXT = 1035;		// SB_SETTEXTW
	public static final int TCM_GETITEM = 4924;		// TCM_GETITEMW
	public static final int TCM_INSERTITEM = 4926;	// TCM_INSERTITEMW
	public static final int TVM_EDITLABEL = 4417;	// TVM_EDITLABELW
	public static final int TVM_INSERTITEM = 4402;	// TVM_INSERTITEMW
}
