// Stand-in for Windows' kernel32.dll as the SDK's com.ms.win32.Kernel32 declares it: kernel objects (events, mutexes,
// files, file mappings) in a handle table with Windows' wait semantics (a named event or mutex is one object to all
// who create it), files mapped by copying them into DllLib's address space (a backslash in a path is a separator
// here), global memory, atoms and modules.
package com.ms.win32;

import com.ms.dll.DllLib;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class Kernel32 {
	public static final int INFINITE = -1, WAIT_OBJECT_0 = 0, WAIT_TIMEOUT = 258, WAIT_FAILED = -1;

	private static final Object LOCK = new Object();
	private static final Map<Integer, Object> handles = new HashMap<>();
	private static final List<Waiter> waiters = new ArrayList<>();
	private static final Map<String, Integer> atoms = new HashMap<>();
	private static final Map<Integer, Integer> atomRefs = new HashMap<>();
	private static final Map<String, Integer> modules = new HashMap<>();
	private static final Map<String, Object> named = new HashMap<>();
	private static int nextHandle = 0x100, nextAtom = 0xC000, nextModule = 0x10000000;

	private static final class EventObj { boolean manual, signaled; }
	private static final class MutexObj { Thread owner; int count; }
	private static final class FileObj { File file; FileObj(File f) { file = f; } }
	private static final class Waiter { Object[] objs; Set<Object> pulsed = new HashSet<>(); }

	private static int newHandle(Object o) {
		synchronized (LOCK) {
			int h = nextHandle;
			nextHandle += 4;
			handles.put(h, o);
			return h;
		}
	}

	private static Object object(int h) {
		synchronized (LOCK) {
			return handles.get(h);
		}
	}

	static File file(String path) {
		return new File(path(path));
	}

	/** A Windows path as this host reads it: a backslash is a separator (JDirectAgent maps java.io's paths with it). */
	public static String path(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	// ---- events, mutexes, waits ----

	/** A handle to the object of that name where there is one (GetLastError 183, ERROR_ALREADY_EXISTS), else to the created one. */
	private static int named(String name, Object created) {
		synchronized (LOCK) {
			Object o = name == null ? null : named.get(name);
			DllLib.setLastWin32Error(o != null ? 183 : 0);
			if (o == null && name != null) named.put(name, created);
			return newHandle(o != null ? o : created);
		}
	}

	public static int CreateEvent(Object lpEventAttributes, boolean bManualReset, boolean bInitialState, String lpName) {
		EventObj e = new EventObj();
		e.manual = bManualReset;
		e.signaled = bInitialState;
		return named(lpName, e);
	}

	private static boolean setEvent(int h, boolean signaled, boolean pulse) {
		synchronized (LOCK) {
			Object o = handles.get(h);
			if (!(o instanceof EventObj)) {
				DllLib.setLastWin32Error(6);	// ERROR_INVALID_HANDLE
				return false;
			}
			EventObj e = (EventObj) o;
			e.signaled = signaled;
			if (pulse)
				for (Waiter w : waiters)
					if (java.util.Arrays.asList(w.objs).contains(e)) {
						w.pulsed.add(e);
						if (!e.manual) break;
					}
			LOCK.notifyAll();
			return true;
		}
	}

	public static boolean SetEvent(int hEvent) { return setEvent(hEvent, true, false); }
	public static boolean ResetEvent(int hEvent) { return setEvent(hEvent, false, false); }
	/** Releases the threads waiting now (one for an auto-reset event) and leaves the event reset. */
	public static boolean PulseEvent(int hEvent) { return setEvent(hEvent, false, true); }

	public static int CreateMutex(Object lpMutexAttributes, boolean bInitialOwner, String lpName) {
		MutexObj m = new MutexObj();
		if (bInitialOwner) {
			m.owner = Thread.currentThread();
			m.count = 1;
		}
		return named(lpName, m);
	}

	public static boolean ReleaseMutex(int hMutex) {
		synchronized (LOCK) {
			Object o = handles.get(hMutex);
			if (!(o instanceof MutexObj) || ((MutexObj) o).owner != Thread.currentThread()) {
				DllLib.setLastWin32Error(288);	// ERROR_NOT_OWNER
				return false;
			}
			MutexObj m = (MutexObj) o;
			if (--m.count == 0) m.owner = null;
			LOCK.notifyAll();
			return true;
		}
	}

	private static boolean ready(Object o, Waiter w) {
		if (o instanceof EventObj) return ((EventObj) o).signaled || w.pulsed.contains(o);
		if (o instanceof MutexObj) return ((MutexObj) o).owner == null || ((MutexObj) o).owner == Thread.currentThread();
		return true;
	}

	private static void acquire(Object o) {
		if (o instanceof EventObj && !((EventObj) o).manual) ((EventObj) o).signaled = false;
		if (o instanceof MutexObj) {
			((MutexObj) o).owner = Thread.currentThread();
			((MutexObj) o).count++;
		}
	}

	/**
	 * The wait under all Wait* functions: returns WAIT_OBJECT_0 + i for the (first) object signaled (all of them
	 * when waitAll), WAIT_OBJECT_0 + nCount when wake says true (MsgWaitForMultipleObjects: a message came; whoever
	 * makes wake true calls wakeWaiters() afterwards, outside its own locks), WAIT_TIMEOUT when the time is up
	 * (INFINITE: never), WAIT_FAILED for a bad handle. wake may be null.
	 */
	public static int waitForObjects(int nCount, int[] lpHandles, boolean bWaitAll, int dwMilliseconds, BooleanSupplier wake) {
		long end = System.currentTimeMillis() + (dwMilliseconds & 0xffffffffL);
		synchronized (LOCK) {
			Waiter w = new Waiter();
			w.objs = new Object[nCount];
			for (int i = 0; i < nCount; i++)
				if ((w.objs[i] = handles.get(lpHandles[i])) == null) {
					DllLib.setLastWin32Error(6);
					return WAIT_FAILED;
				}
			waiters.add(w);
			try {
				for (;;) {
					int all = 0;
					for (int i = 0; i < nCount; i++)
						if (ready(w.objs[i], w)) {
							if (!bWaitAll) {
								acquire(w.objs[i]);
								return WAIT_OBJECT_0 + i;
							}
							all++;
						}
					if (bWaitAll && all == nCount && nCount > 0) {
						for (Object o : w.objs) acquire(o);
						return WAIT_OBJECT_0;
					}
					if (wake != null && wake.getAsBoolean()) return WAIT_OBJECT_0 + nCount;
					long left = end - System.currentTimeMillis();
					if (dwMilliseconds != INFINITE && left <= 0) return WAIT_TIMEOUT;
					LOCK.wait(dwMilliseconds == INFINITE ? 0 : left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return WAIT_FAILED;
			} finally {
				waiters.remove(w);
			}
		}
	}

	/** Wakes the waits in waitForObjects so they look at their wake condition again. */
	public static void wakeWaiters() {
		synchronized (LOCK) {
			LOCK.notifyAll();
		}
	}

	public static int WaitForSingleObject(int hHandle, int dwMilliseconds) {
		return waitForObjects(1, new int[] { hHandle }, false, dwMilliseconds, null);
	}
	public static int WaitForSingleObjectEx(int hHandle, int dwMilliseconds, boolean bAlertable) {
		return WaitForSingleObject(hHandle, dwMilliseconds);
	}
	public static int WaitForMultipleObjects(int nCount, int[] lpHandles, boolean bWaitAll, int dwMilliseconds) {
		return waitForObjects(nCount, lpHandles, bWaitAll, dwMilliseconds, null);
	}
	public static int WaitForMultipleObjectsEx(int nCount, int[] lpHandles, boolean bWaitAll, int dwMilliseconds, boolean bAlertable) {
		return waitForObjects(nCount, lpHandles, bWaitAll, dwMilliseconds, null);
	}

	public static boolean CloseHandle(int hObject) {
		synchronized (LOCK) {
			Object o = handles.remove(hObject);
			if (o != null) {
				if (!handles.containsValue(o)) named.values().remove(o);	// its last handle: the name goes with it
				return true;
			}
		}
		DllLib.setLastWin32Error(6);
		return false;
	}

	// ---- files ----

	/** Opens an existing file (the only disposition the program uses is OPEN_EXISTING). */
	public static int CreateFile(String lpFileName, int dwDesiredAccess, int dwShareMode, int lpSecurityAttributes,
			int dwCreationDisposition, int dwFlagsAndAttributes, int hTemplateFile) {
		File f = file(lpFileName);
		if (!f.isFile()) {
			DllLib.setLastWin32Error(2);	// ERROR_FILE_NOT_FOUND
			return -1;
		}
		return newHandle(new FileObj(f));
	}

	public static int GetFileSize(int hFile, int[] lpFileSizeHigh) {
		Object o = object(hFile);
		if (!(o instanceof FileObj)) {
			DllLib.setLastWin32Error(6);
			return -1;
		}
		long n = ((FileObj) o).file.length();
		if (lpFileSizeHigh != null) lpFileSizeHigh[0] = (int) (n >>> 32);
		return (int) n;
	}

	/** A mapping object of the file (the map's own size and protection are not kept). */
	public static int CreateFileMapping(int hFile, int lpFileMappingAttributes, int flProtect, int dwMaximumSizeHigh,
			int dwMaximumSizeLow, String lpName) {
		Object o = object(hFile);
		if (!(o instanceof FileObj)) {
			DllLib.setLastWin32Error(6);
			return 0;
		}
		return newHandle(new FileObj[] { (FileObj) o });
	}

	/** Copies the mapped file's bytes (from the offset, all when dwNumberOfBytesToMap is 0) into a new block. */
	public static int MapViewOfFile(int hFileMappingObject, int dwDesiredAccess, int dwFileOffsetHigh,
			int dwFileOffsetLow, int dwNumberOfBytesToMap) {
		Object o = object(hFileMappingObject);
		if (!(o instanceof FileObj[])) {
			DllLib.setLastWin32Error(6);
			return 0;
		}
		long ofs = ((long) dwFileOffsetHigh << 32) | (dwFileOffsetLow & 0xffffffffL);
		try (RandomAccessFile raf = new RandomAccessFile(((FileObj[]) o)[0].file, "r")) {
			byte[] b = new byte[dwNumberOfBytesToMap != 0 ? dwNumberOfBytesToMap : (int) (raf.length() - ofs)];
			raf.seek(ofs);
			raf.readFully(b);
			int p = DllLib.allocCoTaskMem(b.length);
			DllLib.copy(b, 0, p, b.length);
			return p;
		} catch (IOException e) {
			DllLib.setLastWin32Error(5);	// ERROR_ACCESS_DENIED
			return 0;
		}
	}

	public static boolean UnmapViewOfFile(int lpBaseAddress) {
		DllLib.freeCoTaskMem(lpBaseAddress);
		return true;
	}

	// ---- global memory (fixed: the handle is the address) ----

	public static int GlobalLock(int hMem) { return hMem; }
	/** The memory is fixed, so the lock count is always 0 after the unlock: FALSE. */
	public static boolean GlobalUnlock(int hMem) { return false; }
	public static int GlobalFree(int hMem) {
		DllLib.freeHGlobal(hMem);
		return 0;
	}

	// ---- atoms ----

	public static short GlobalAddAtom(String lpString) {
		synchronized (atoms) {
			String k = lpString.toLowerCase();
			Integer a = atoms.get(k);
			if (a == null) atoms.put(k, a = nextAtom++);
			atomRefs.merge(a, 1, Integer::sum);
			return (short) (int) a;
		}
	}

	/** Returns 0 when done, the atom when it is not there. */
	public static short GlobalDeleteAtom(short nAtom) {
		synchronized (atoms) {
			int a = nAtom & 0xffff;
			Integer n = atomRefs.get(a);
			if (n == null) return nAtom;
			if (n > 1) atomRefs.put(a, n - 1);
			else {
				atomRefs.remove(a);
				atoms.values().remove(a);
			}
			return 0;
		}
	}

	/** nNumber * nNumerator / nDenominator in 64 bits, rounded half away from zero; -1 when it overflows or divides by 0. */
	public static int MulDiv(int nNumber, int nNumerator, int nDenominator) {
		if (nDenominator == 0) return -1;
		long p = (long) nNumber * nNumerator, d = nDenominator;
		long q = (Math.abs(p) + Math.abs(d) / 2) / Math.abs(d);
		q = (p < 0) != (d < 0) ? -q : q;
		return q == (int) q ? (int) q : -1;
	}

	// ---- modules ----

	public static int LoadLibrary(String lpLibFileName) {
		synchronized (modules) {
			return modules.computeIfAbsent(lpLibFileName.toLowerCase(), k -> nextModule += 0x10000);
		}
	}

	/** null: the program itself (0x400000, as an .exe's base); else a module LoadLibrary loaded, or 0. */
	public static int GetModuleHandle(String lpModuleName) {
		if (lpModuleName == null) return 0x400000;
		synchronized (modules) {
			Integer h = modules.get(lpModuleName.toLowerCase());
			return h == null ? 0 : h;
		}
	}
}
