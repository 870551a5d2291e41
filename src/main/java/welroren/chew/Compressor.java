/*
 * Compresses and expands byte arrays through native zlib routines reached by DllLib. Each
 * operation copies the Java bytes into CoTaskMem buffers, calls a native function, copies the
 * result back, and frees both buffers. The instance methods use the object's fields for their
 * input, output and returnCode, while the static helpers take caller-supplied arrays and return
 * the native result code directly.
 */
package welroren.chew;

import welroren.core.CoreUtils;

import com.ms.dll.DllLib;

public class Compressor {
  /**
   * Holds a zlib result code after compress or uncompress; it is checked against Z_OK before dest
   * is filled.
   */
  public int     returnCode;
  public int     compressionLevel = CUR_COMPRESSION_LEVEL;
  public int     windowBits = CUR_WINBITS;
  public int     memoryLevel = CUR_MEMORY_LEVEL;
  public int     compressionStrategy = CUR_STRATEGY;
  public byte[]  source;
  /**
   * Filled only when the last operation ended with Z_OK, and sized from destLen.
   */
  public byte[]  dest;
  private int     sourcePtr;
  private int     sourceLen;
  public int     totalSourceIn;

  private int     destPtr;
  private int    destLen;


  /**
   * Result and parameter values matching the constants of the zlib C library.
   */
  public static final int Z_OK = 0;
  public static final int Z_STREAM_END = 1;
  public static final int Z_NEED_DICT = 2;
  public static final int Z_ERRNO = -1;
  public static final int Z_STREAM_ERROR = -2;
  public static final int Z_DATA_ERROR = -3;
  public static final int Z_MEM_ERROR = -4;
  public static final int Z_BUF_ERROR = -5;
  public static final int Z_VERSION_ERROR = -6;

  public static final int Z_NO_COMPRESSION = 0;
  public static final int Z_BEST_SPEED = 1;
  public static final int Z_BEST_COMPRESSION = 9;
  public static final int Z_DEFAULT_COMPRESSION = -1;
  public static final int Z_FILTERED = 1;
  public static final int Z_HUFFMAN_ONLY = 2;
  public static final int Z_DEFAULT_STRATEGY = 0;

  
  public Compressor() {
  }

  public Compressor(byte[] s) {
    this();
    if (s != null) { 
      source = s;
      sourceLen = s.length;

    }
  }

  public Compressor(String s) {
    this(s.getBytes());
  }

  public Compressor(byte[] s, int uncompressedLen) {
    this();
    if (s != null) { 
      source = s;
      sourceLen = s.length;
      // Expanding needs the exact uncompressed size up front, because destLen sizes the output
      // buffer.
      destLen = uncompressedLen; 
    }
  }

  public static native void zlibCompress(Compressor pSelf);
  public static native void zlibUncompress(Compressor pSelf);

  public static native int zlibCompressManual(int pDest, int DestLen, int sourcePtr, int sourceLen, int compressionLevel, int windowBits, int memoryLevel, int compressionStrategy);
  public static native int zlibUncompressManual(int pDest, int pDestLen, int pSource, int sourceLen, int windowBits);




  public static final int COMPRESSION_STRATEGY_VERSION = 1;

  public static final int VER_1_COMPRESSION_LEVEL = Z_BEST_COMPRESSION;
  public static final int VER_1_WINBITS = 9;
  public static final int VER_1_MEMORY_LEVEL = 9;
  public static final int VER_1_STRATEGY = Z_DEFAULT_STRATEGY;

  /**
   * The current settings equal the version 1 settings; compressBytes and uncompressBytes use these
   * CUR values.
   */
  public static final int CUR_COMPRESSION_LEVEL = Z_BEST_COMPRESSION;
  public static final int CUR_WINBITS = 9;
  public static final int CUR_MEMORY_LEVEL = 9;
  public static final int CUR_STRATEGY = Z_DEFAULT_STRATEGY;


  public void uncompress() {
    if (source == null) {
      returnCode = Z_STREAM_ERROR;
      return;
    }
    // destLen must already be set, normally through the constructor that takes uncompressedLen.
    destPtr = DllLib.allocCoTaskMem(destLen);

    sourceLen = source.length; 
    sourcePtr = DllLib.allocCoTaskMem(sourceLen);

    DllLib.copy(source, 0, sourcePtr, sourceLen);

    returnCode = Z_OK;
    zlibUncompress(this);

    // The first destLen bytes of native output are copied back, so destLen as it stands after the
    // native call decides the size of dest.
    if (returnCode == Z_OK) { 
      dest = new byte[destLen];
      DllLib.copy(destPtr, dest, 0, destLen);
    }
    // Both native buffers are freed whether or not the call succeeded.
    DllLib.freeCoTaskMem(sourcePtr);
    DllLib.freeCoTaskMem(destPtr);
  }


  /**
   * The caller provides a destination array of at least uncompressedLen bytes; all uncompressedLen
   * bytes are copied back whatever code is returned.
   */
  public static int uncompressBytes(byte[] uncompressDest, int uncompressedLen, byte[] compressedSource, int compressedLen) {
    int dest = DllLib.allocCoTaskMem(uncompressedLen);
    int source = DllLib.allocCoTaskMem(compressedLen);
    int ret;
    
    DllLib.copy(compressedSource, 0, source, compressedLen);
    ret = zlibUncompressManual(dest, uncompressedLen, source, compressedLen, CUR_WINBITS);
    DllLib.copy(dest, uncompressDest, 0, uncompressedLen);
    DllLib.freeCoTaskMem(source);
    DllLib.freeCoTaskMem(dest);
    return ret;
  }

  public void compress() {
    if (source == null) {
      returnCode = Z_STREAM_ERROR;
      return;
    }
    // output buffer is at least 100 bytes
    destLen = sourceLen < 100 ? 100 : sourceLen;
    // For example, a 40-byte source gets a 100-byte buffer, while a 5000-byte source gets 5000
    // bytes.
    destPtr = DllLib.allocCoTaskMem(destLen);

    sourceLen = source.length; 
    sourcePtr = DllLib.allocCoTaskMem(sourceLen);

    DllLib.copy(source, 0, sourcePtr, sourceLen);

    returnCode = Z_OK;
    zlibCompress(this);

    if (returnCode == Z_OK) { 
      dest = new byte[destLen];
      DllLib.copy(destPtr, dest, 0, destLen);
    }
    DllLib.freeCoTaskMem(sourcePtr);
    DllLib.freeCoTaskMem(destPtr);
  }

  /**
   * compressedLen is the capacity of compressDest, and that many bytes are copied back whatever
   * the result code is.
   */
  public static int compressBytes(byte[] compressDest, int compressedLen, byte[] uncompressedSource, int uncompressedLen) {
    int dest = DllLib.allocCoTaskMem(compressedLen);
    int source = DllLib.allocCoTaskMem(uncompressedLen);
    int ret;
    
    DllLib.copy(uncompressedSource, 0, source, uncompressedLen);
    ret = zlibCompressManual(dest, compressedLen, source, uncompressedLen, CUR_COMPRESSION_LEVEL, CUR_WINBITS, CUR_MEMORY_LEVEL, Z_DEFAULT_STRATEGY);
    DllLib.copy(dest, compressDest, 0, compressedLen);
    DllLib.freeCoTaskMem(source);
    DllLib.freeCoTaskMem(dest);
    return ret;
  }

  static {

    // Runs when the class is first initialized, so the native zlib library from the application
    // directory is loaded before any native method is called.
    System.loadLibrary(CoreUtils.appDir() + "\\zlib");
  }



}
