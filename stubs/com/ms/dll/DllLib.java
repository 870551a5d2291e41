// Stand-in for the Microsoft VM's com.ms.dll.DllLib (J/Direct): an address space of its own (blocks of bytes at int
// addresses, 0 is null), reads/writes/copies on it, Unicode strings, and structs marshalled field by field in
// declaration order (int 4, short 2, byte 1, char 2, boolean 4, String as a pointer to its Unicode text, nested
// struct inline; no padding).
package com.ms.dll;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DllLib {
	public static final int systemDefaultCharSize = 2;

	private static final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
	private static int next = 0x10000;
	private static final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> 0);

	// ---- memory ----

	private static synchronized int alloc(int size) {
		int a = next;
		next += (Math.max(size, 1) + 15) & ~15;
		blocks.put(a, new byte[Math.max(size, 0)]);
		return a;
	}

	private static synchronized void free(int addr) {
		blocks.remove(addr);
	}

	/** The block holding addr..addr+len-1, as [block, offset]. */
	private static synchronized Map.Entry<Integer, byte[]> block(int addr, int len) {
		Map.Entry<Integer, byte[]> e = blocks.floorEntry(addr);
		// In this stub any read, write or copy outside an allocated block, address 0 included,
		// throws IllegalArgumentException, whereas the real DllLib reads and writes process memory
		// directly without such a check.
		if (e == null || addr - e.getKey() + len > e.getValue().length)
			throw new IllegalArgumentException("bad address 0x" + Integer.toHexString(addr) + " (" + len + " bytes)");
		return e;
	}

	public static int allocCoTaskMem(int cb) { return alloc(cb); }
	public static void freeCoTaskMem(int ptr) { free(ptr); }
	public static int allocHGlobal(int cb) { return alloc(cb); }
	public static void freeHGlobal(int hglobal) { free(hglobal); }

	public static byte read1(int ptr) { return read1(ptr, 0); }
	public static byte read1(int ptr, int ofs) {
		Map.Entry<Integer, byte[]> e = block(ptr + ofs, 1);
		return e.getValue()[ptr + ofs - e.getKey()];
	}
	public static short read2(int ptr) { return read2(ptr, 0); }
	public static short read2(int ptr, int ofs) {
		return (short) ((read1(ptr, ofs) & 0xff) | (read1(ptr, ofs + 1) << 8));
	}
	public static int read4(int ptr) { return read4(ptr, 0); }
	public static int read4(int ptr, int ofs) {
		return (read2(ptr, ofs) & 0xffff) | (read2(ptr, ofs + 2) << 16);
	}
	public static void write1(int ptr, byte val) { write1(ptr, 0, val); }
	public static void write1(int ptr, int ofs, byte val) {
		Map.Entry<Integer, byte[]> e = block(ptr + ofs, 1);
		e.getValue()[ptr + ofs - e.getKey()] = val;
	}
	public static void write2(int ptr, short val) { write2(ptr, 0, val); }
	public static void write2(int ptr, int ofs, short val) {
		write1(ptr, ofs, (byte) val);
		write1(ptr, ofs + 1, (byte) (val >> 8));
	}
	public static void write4(int ptr, int val) { write4(ptr, 0, val); }
	public static void write4(int ptr, int ofs, int val) {
		write2(ptr, ofs, (short) val);
		write2(ptr, ofs + 2, (short) (val >> 16));
	}

	public static void copy(byte[] src, int srcOfs, int dst, int len) {
		if (len <= 0) return;
		Map.Entry<Integer, byte[]> e = block(dst, len);
		System.arraycopy(src, srcOfs, e.getValue(), dst - e.getKey(), len);
	}
	public static void copy(int src, byte[] dst, int dstOfs, int len) {
		if (len <= 0) return;
		Map.Entry<Integer, byte[]> e = block(src, len);
		System.arraycopy(e.getValue(), src - e.getKey(), dst, dstOfs, len);
	}
	public static void copy(char[] src, int srcOfs, int dst, int len) {
		for (int i = 0; i < len; i++) write2(dst, 2 * i, (short) src[srcOfs + i]);
	}
	/** Copies len bytes of the struct's native form, from byte ofs on, to dst. */
	public static void copy(Object struct, int ofs, int dst, int len) {
		copy(structBytes(struct), ofs, dst, len);
	}

	// ---- strings (Unicode) ----

	public static String ptrToString(int ptr) { return ptrToStringUni(ptr); }
	public static String ptrToStringUni(int ptr) {
		if (ptr == 0) return null;
		StringBuilder sb = new StringBuilder();
		for (char c; (c = (char) read2(ptr, 2 * sb.length())) != 0; ) sb.append(c);
		return sb.toString();
	}
	public static int stringToHGlobal(String s) { return stringToHGlobalUni(s); }
	public static int stringToHGlobalUni(String s) {
		int p = alloc(2 * s.length() + 2);
		copy(s.toCharArray(), 0, p, s.length());
		return p;
	}

	// ---- roots, errors ----

	/** A rooted Callback gives its function address; another rooted object the address of its marshalled copy. */
	public static int addrOf(int root) {
		Object o = Root.get(root);
		return o instanceof Callback ? Callback.addressOf((Callback) o) : structToPtr(o);
	}

	public static int getLastWin32Error() { return lastError.get(); }
	public static void setLastWin32Error(int err) { lastError.set(err); }

	// ---- structs ----

	private static List<Field> fields(Class<?> c) {
		List<Field> l = c.getSuperclass() == null || c.getSuperclass() == Object.class
				? new ArrayList<>() : fields(c.getSuperclass());
		for (Field f : c.getDeclaredFields())
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				l.add(f);
			}
		return l;
	}

	private static int fieldSize(Class<?> t) {
		if (t == short.class || t == char.class) return 2;
		if (t == byte.class) return 1;
		if (t == int.class || t == boolean.class || t == String.class) return 4;
		return sizeOf(t);
	}

	public static int sizeOf(Object struct) { return sizeOf(struct.getClass()); }
	public static int sizeOf(Class<?> c) {
		int n = 0;
		for (Field f : fields(c)) n += fieldSize(f.getType());
		return n;
	}

	/** Allocates a block holding the struct's native form. */
	public static int structToPtr(Object struct) {
		byte[] b = structBytes(struct);
		int p = alloc(b.length);
		copy(b, 0, p, b.length);
		return p;
	}

	private static byte[] structBytes(Object struct) {
		int size = sizeOf(struct);
		int p = alloc(size);
		try {
			marshal(struct, struct.getClass(), p);
			byte[] b = new byte[size];
			copy(p, b, 0, size);
			return b;
		} finally {
			free(p);
		}
	}

	private static void marshal(Object s, Class<?> c, int p) {
		try {
			for (Field f : fields(c)) {
				Class<?> t = f.getType();
				if (t == int.class) write4(p, f.getInt(s));
				else if (t == short.class) write2(p, f.getShort(s));
				else if (t == byte.class) write1(p, f.getByte(s));
				else if (t == char.class) write2(p, (short) f.getChar(s));
				else if (t == boolean.class) write4(p, f.getBoolean(s) ? 1 : 0);
				else if (t == String.class) write4(p, f.get(s) == null ? 0 : stringToHGlobalUni((String) f.get(s)));
				else if (f.get(s) != null) marshal(f.get(s), t, p);
				p += fieldSize(t);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fills the struct's fields from its native form at addr. */
	public static void ptrToStruct(int addr, Object struct) {
		try {
			for (Field f : fields(struct.getClass())) {
				Class<?> t = f.getType();
				if (t == int.class) f.setInt(struct, read4(addr));
				else if (t == short.class) f.setShort(struct, read2(addr));
				else if (t == byte.class) f.setByte(struct, read1(addr));
				else if (t == char.class) f.setChar(struct, (char) read2(addr));
				else if (t == boolean.class) f.setBoolean(struct, read4(addr) != 0);
				else if (t == String.class) f.set(struct, ptrToStringUni(read4(addr)));
				else {
					if (f.get(struct) == null) {
						java.lang.reflect.Constructor<?> k = t.getDeclaredConstructor();
						k.setAccessible(true);
						f.set(struct, k.newInstance());
					}
					ptrToStruct(addr, f.get(struct));
				}
				addr += fieldSize(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
