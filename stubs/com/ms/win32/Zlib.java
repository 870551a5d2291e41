// Stand-in for the program's zlib.dll: its four functions on DllLib's address space, done by JZlib with the
// caller's level, window bits, memory level and strategy (zlib format, as zlib's compress2/uncompress).
package com.ms.win32;

import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;
import com.ms.dll.DllLib;
import java.lang.reflect.Field;

public class Zlib {
	/** Compresses into dest; Z_BUF_ERROR when it doesn't fit. Returns {code, bytes out, bytes in}. */
	static int[] deflate(int dest, int destLen, int source, int sourceLen, int level, int bits, int memLevel, int strategy) {
		byte[] in = new byte[sourceLen], out = new byte[destLen];
		DllLib.copy(source, in, 0, sourceLen);
		Deflater d = new Deflater();
		int r = d.init(level, bits, memLevel);
		if (r == JZlib.Z_OK) r = d.params(level, strategy);
		if (r != JZlib.Z_OK) return new int[] { r, 0, 0 };
		d.setInput(in, 0, sourceLen, false);
		d.setOutput(out, 0, destLen);
		r = d.deflate(JZlib.Z_FINISH);
		d.end();
		r = r == JZlib.Z_STREAM_END ? JZlib.Z_OK : r == JZlib.Z_OK ? JZlib.Z_BUF_ERROR : r;
		DllLib.copy(out, 0, dest, (int) d.getTotalOut());
		return new int[] { r, (int) d.getTotalOut(), (int) d.getTotalIn() };
	}

	/** Uncompresses into dest; Z_BUF_ERROR when it doesn't fit, Z_DATA_ERROR when the input is bad or short. */
	static int[] inflate(int dest, int destLen, int source, int sourceLen, int bits) {
		byte[] in = new byte[sourceLen], out = new byte[destLen];
		DllLib.copy(source, in, 0, sourceLen);
		Inflater f = new Inflater();
		int r = f.init(bits);
		if (r != JZlib.Z_OK) return new int[] { r, 0, 0 };
		f.setInput(in, 0, sourceLen, false);
		f.setOutput(out, 0, destLen);
		r = f.inflate(JZlib.Z_FINISH);
		if (r == JZlib.Z_STREAM_END) r = JZlib.Z_OK;
		else if (r == JZlib.Z_OK || r == JZlib.Z_BUF_ERROR) r = f.getAvailIn() == 0 ? JZlib.Z_DATA_ERROR : JZlib.Z_BUF_ERROR;
		else if (r == JZlib.Z_NEED_DICT) r = JZlib.Z_DATA_ERROR;
		f.end();
		DllLib.copy(out, 0, dest, (int) f.getTotalOut());
		return new int[] { r, (int) f.getTotalOut(), (int) f.getTotalIn() };
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static int get(Object o, String name) throws ReflectiveOperationException {
		return field(o, name).getInt(o);
	}

	/** Compressor fields in: sourcePtr, sourceLen, destPtr, destLen, compression parameters; out: destLen, returnCode, totalSourceIn. */
	public static void zlibCompress(Object pSelf) {
		try {
			int[] r = deflate(get(pSelf, "destPtr"), get(pSelf, "destLen"), get(pSelf, "sourcePtr"), get(pSelf, "sourceLen"),
					get(pSelf, "compressionLevel"), get(pSelf, "windowBits"), get(pSelf, "memoryLevel"), get(pSelf, "compressionStrategy"));
			field(pSelf, "returnCode").setInt(pSelf, r[0]);
			field(pSelf, "destLen").setInt(pSelf, r[1]);
			field(pSelf, "totalSourceIn").setInt(pSelf, r[2]);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Compressor fields in: sourcePtr, sourceLen, destPtr, destLen (room), windowBits; out: destLen, returnCode, totalSourceIn. */
	public static void zlibUncompress(Object pSelf) {
		try {
			int[] r = inflate(get(pSelf, "destPtr"), get(pSelf, "destLen"), get(pSelf, "sourcePtr"), get(pSelf, "sourceLen"),
					get(pSelf, "windowBits"));
			field(pSelf, "returnCode").setInt(pSelf, r[0]);
			field(pSelf, "destLen").setInt(pSelf, r[1]);
			field(pSelf, "totalSourceIn").setInt(pSelf, r[2]);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static int zlibCompressManual(int pDest, int destLen, int sourcePtr, int sourceLen, int compressionLevel,
			int windowBits, int memoryLevel, int compressionStrategy) {
		return deflate(pDest, destLen, sourcePtr, sourceLen, compressionLevel, windowBits, memoryLevel, compressionStrategy)[0];
	}

	public static int zlibUncompressManual(int pDest, int destLen, int pSource, int sourceLen, int windowBits) {
		return inflate(pDest, destLen, pSource, sourceLen, windowBits)[0];
	}
}
