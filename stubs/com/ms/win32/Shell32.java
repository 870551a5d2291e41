// Stand-in for shell32.dll: ShellExecute prints what it would open; a file that is not there gives
// ERROR_FILE_NOT_FOUND as Windows does, a URL or an existing file a value above 32.
package com.ms.win32;

public class Shell32 {
	public static int ShellExecute(int hwnd, String lpOperation, String lpFile, String lpParameters, String lpDirectory, int nShowCmd) {
		String op = lpOperation == null ? "open" : lpOperation;
		// lpDirectory and nShowCmd are ignored here; Windows uses them as the working directory
		// and the show state.
		boolean url = lpFile != null && lpFile.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") && lpFile.indexOf(":\\") != 1;
		if (!url && (lpFile == null || !Kernel32.file(lpFile).exists())) {
			System.out.println("[shell] " + op + " " + lpFile + ": not found");
			return 2;
		}
		System.out.println("[shell] " + op + " " + lpFile + (lpParameters == null || lpParameters.length() == 0 ? "" : " " + lpParameters));
		return 42;
	}
}
