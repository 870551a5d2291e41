// Stand-in for the C runtime (msvcrt.dll): the low-level file functions _open/_write/_commit/_close on real files,
// with the C runtime's flag values; a backslash in a path is a separator here. Files are written as given (binary).
package com.ms.win32;

import com.ms.dll.DllLib;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class Msvcrt {
	public static final int _O_RDONLY = 0, _O_APPEND = 8, _O_CREAT = 0x100, _O_TRUNC = 0x200, _O_EXCL = 0x400;

	private static final Map<Integer, RandomAccessFile> files = new HashMap<>();
	private static final Map<Integer, Integer> flagsOf = new HashMap<>();
	private static int nextFd = 3;

	/** A file descriptor, or -1. */
	public static synchronized int _open(String filename, int oflag, int pmode) {
		File f = Kernel32.file(filename);
		// pmode is ignored, so a file made with _O_CREAT stays writable even without _S_IWRITE,
		// and a failure returns -1 without setting errno, unlike the C runtime.
		if (f.exists() ? (oflag & (_O_CREAT | _O_EXCL)) == (_O_CREAT | _O_EXCL) : (oflag & _O_CREAT) == 0)
			return -1;
		try {
			RandomAccessFile raf = new RandomAccessFile(f, (oflag & 3) == _O_RDONLY ? "r" : "rw");
			if ((oflag & _O_TRUNC) != 0) raf.setLength(0);
			files.put(nextFd, raf);
			flagsOf.put(nextFd, oflag);
			return nextFd++;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int _write(int handle, byte[] buffer, int count) {
		RandomAccessFile raf = files.get(handle);
		if (raf == null || (flagsOf.get(handle) & 3) == _O_RDONLY) return -1;
		try {
			if ((flagsOf.get(handle) & _O_APPEND) != 0) raf.seek(raf.length());
			raf.write(buffer, 0, count);
			return count;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int _write(int handle, int buffer, int count) {
		byte[] b = new byte[count];
		DllLib.copy(buffer, b, 0, count);
		return _write(handle, b, count);
	}

	public static synchronized int _commit(int handle) {
		RandomAccessFile raf = files.get(handle);
		try {
			if (raf == null) return -1;
			raf.getFD().sync();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int _close(int handle) {
		RandomAccessFile raf = files.remove(handle);
		flagsOf.remove(handle);
		try {
			if (raf == null) return -1;
			raf.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
