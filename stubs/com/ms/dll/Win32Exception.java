// Stand-in for the Microsoft VM's com.ms.dll.Win32Exception: a Win32 error code carried as an exception.
package com.ms.dll;

public class Win32Exception extends RuntimeException {
	public Win32Exception(int errorCode) {
		super("Win32 error " + errorCode);
	}
}
