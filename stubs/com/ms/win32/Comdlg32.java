// Stand-in for comdlg32.dll: the open and save file dialogs. The dialog is printed; with the console option the
// line "type 0 PATH" chooses the file, otherwise the dialog is cancelled, as a user who closes it does.
package com.ms.win32;

public class Comdlg32 {
	static int error;

	public static boolean GetOpenFileName(Object ofn) {
		return fileDialog(ofn, "open");
	}

	public static boolean GetSaveFileName(Object ofn) {
		return fileDialog(ofn, "save");
	}

	public static int CommDlgExtendedError() {
		return error;
	}

	/** OPENFILENAME: lpstrFile (a buffer of nMaxFile characters) gets the path, nFileOffset and nFileExtension its parts. */
	static boolean fileDialog(Object ofn, String what) {
		error = 0;
		String title = WinState.Struct.gets(ofn, "lpstrTitle");
		String name = WinState.str(WinState.Struct.geti(ofn, "lpstrFile"));
		System.out.println("[" + what + " file] " + (title == null ? "" : title) + " (" + name + ")");
		if (!WinState.console) return false;
		String path = WinState.awaitLine("type 0 ");
		if (path == null) return false;
		int max = WinState.Struct.geti(ofn, "nMaxFile");
		if (path.length() + 1 > max) {
			error = 0x3003; // FNERR_BUFFERTOOSMALL
			return false;
		}
		WinState.put(WinState.Struct.geti(ofn, "lpstrFile"), max, path);
		int file = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1, dot = path.lastIndexOf('.');
		WinState.Struct.set(ofn, "nFileOffset", file);
		WinState.Struct.set(ofn, "nFileExtension", dot >= file ? dot + 1 : path.length());
		return true;
	}
}
