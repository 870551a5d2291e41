/*
 * Gathers the program's logging: debug lines to standard output when the debug flag is on, plain
 * and time-stamped lines to standard output, errors to standard error, and raw bytes appended to a
 * log file. The file is named by the LOG_FILE preference and sits in the preferences user
 * directory. When the file grows past its size cap, its oldest part is cut away at a line boundary
 * before the new bytes are added. File writes go through C runtime calls on a native buffer held
 * in static fields, which is why logToFile is synchronized. The static initializer routes all
 * later System.err output through an ErrorStream wrapper.
 */
package welroren.core;

import com.ms.dll.DllLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class Log {
  /**
   * Switch this on to turn on output from dbg.
   */
  private static boolean debug = false;

  /**
   * Set when an error has been logged through err.
   */
  private static boolean errorHasOccurred = false;

  /**
   * Sets the error occurrence state.
   */
  public static void setErrorHasOccurred(boolean val)
  {
    errorHasOccurred = val;
  }
  
  /**
   * Returns the current error occurrence state.
   */
  public static boolean errorHasOccurred()
  {
    return errorHasOccurred;
  }
  
  
  public static void dbg(String s) {
    if (debug) {
      System.out.println(s);
    }
  }

  
  public static boolean debug()
  {
    return debug;
  }

  /**
   * Byte counts: a log longer than MAX_LOG_SIZE loses at least its first LOG_TRIM_SIZE bytes, and
   * the rest is copied in BUFFER_SIZE chunks.
   */
  private static final int MAX_LOG_SIZE = 50000;
  private static final int LOG_TRIM_SIZE = 5000;
  private static final int BUFFER_SIZE = 2000;
  
  private static DateFormat dateFormatter = null;
  
  /**
   * Does nothing when neither the user nor the global preferences set LOG_FILE. Otherwise the
   * bytes from offset to offset+length of the array are appended.
   */
  public static synchronized void logToFile(byte[] bytes, int offset, int length) {  
    String logFileName = (String)Preferences.valueForKey("LOG_FILE");
    
    if (logFileName != null) {
      try {
        File logFile = new File(Preferences.userDir(), logFileName);
        
        if (logFile.length() > MAX_LOG_SIZE) {
          int count;
          File newLogFile = new File(Preferences.userDir(), logFileName + ".new");
          File oldLogFile = new File(Preferences.userDir(), logFileName);
          File removeLogFile = new File(Preferences.userDir(), logFileName + ".tmp");
          FileInputStream is = new FileInputStream(logFile);
          FileOutputStream os = new FileOutputStream(newLogFile);
          byte buf[] = new byte[BUFFER_SIZE];
          boolean found = false;
          is.skip(LOG_TRIM_SIZE); 
          // Readers assume log contains text based on EOL... need to verify that
          // the cut-off is at some EOL marker
          do {
            // After the skip, the first chunk that contains a newline is written from just past
            // it, so the kept log starts on a whole line. If the end of file comes first, found is
            // set and count stays -1.
            count = is.read(buf);
            if (count != -1) {
              for (int i=0; i<count; i++) {
                if (buf[i] == '\n') {
                  os.write(buf, i+1, count-(i+1));
                  found = true;
                  break;
                }
              }
            } else {
              found = true;
            }
          } while (found == false);
          // When count is -1 no newline was found, so the new file stays empty and the whole old
          // log is dropped.
          if (count != -1) { // Did log file contain a line?
            do {
              count = is.read(buf);
              if (count != -1) {
                os.write(buf, 0, count);
              }
            } while (count != -1);
          }
          is.close();
          os.close();
          // Swaps the files by renaming the log aside and then moving the trimmed copy into its
          // place. The set-aside file is deleted only when both renames succeed.
          if (logFile.renameTo(removeLogFile) && newLogFile.renameTo(oldLogFile)) {
            removeLogFile.delete();
          }
        }
       
        // Reopens the file on every call, creating it if it is missing and sending each write to
        // the end. The path is joined with a backslash.
        int handle = _open(Preferences.userDir() + "\\" + logFileName, 
                           _O_WRONLY | _O_CREAT | _O_APPEND | _O_BINARY, 
                           _S_IREAD | _S_IWRITE);
        // The native buffer is reused and grown only when it is too small, with a quarter extra: a
        // 400-byte request allocates 500.
        if (length > bufLen) {
          if (buf != 0) {
            DllLib.freeCoTaskMem(buf);
          }
          bufLen = length+(length / 4);
          buf = DllLib.allocCoTaskMem(bufLen);
        }
        DllLib.copy(bytes, offset, buf, length);
        _write(handle, buf, length);
        // Commits the written data to disk before the handle is closed.
        _commit(handle);
        _close(handle);
      } catch (IOException e) {
        // A failing file operation leaves its stack trace in the log name plus .out, overwriting
        // earlier traces. Any error while doing so is dropped, as is any other Throwable.
        try {
          File errorFile = new File(Preferences.userDir(), logFileName + ".out");
          FileOutputStream eos = new FileOutputStream(errorFile);
          PrintStream ps = new PrintStream(eos);
          e.printStackTrace(ps);
          ps.flush();
          ps.close();
          eos.close();
        } catch (Exception ee) { // Catch-all
        }
      } catch (Throwable t) {
      }
    }
  }

  // Text message errors -- printed to stderr
  static {
    ErrorStream es = new ErrorStream(System.err);
    PrintStream ps = new PrintStream(es);
    System.setErr(ps);
  }
  
  public static void err(String str) {
    errorHasOccurred = true;
    System.err.println(str); // logs to stderr, which goes through ErrorStream
  }
    
  public static void out(String str) {  //log thru stdout
    System.out.println(str);
  }

  public static void setDebug(boolean dbg) {
    debug = dbg;
  }
      
      
  public static String currentTimeString() {
    // The formatter is made once, on first use, and reused after that.
    if (dateFormatter == null) {
      dateFormatter = CoreUtils.userReadableDateFormat();
    }
    return dateFormatter.format(new Date());
  }
  
  // force a time on a line
  public static void outTime(String message) {
    System.out.println("--- [ " + currentTimeString() + " ] " + message + " ---");
  }
  
  // Low-level access to the C runtime file functions...
  static native int _commit(int handle);
  static native int _close(int handle);
  static native int _open(String fname, int flags, int pmode);
  static native int _write(int handle, int ptrBuffer, int length);
  static native int _write(int handle, byte[] buffer, int length);
  
  // Flags for _open
  static final int _O_RDONLY = 0;
  static final int _O_WRONLY = 1;
  static final int _O_RDWR = 2;
  static final int _O_APPEND = 8;
  static final int _O_CREAT  = 256;
  static final int _O_TRUNC = 512;
  static final int _O_EXCL = 1024;
  static final int _O_TEXT = 16384;
  static final int _O_BINARY = 32768;
  
  // Permission settings for _open
  static final int _S_IREAD  = 0x0100;    // read permission, owner 
  static final int _S_IWRITE = 0x0080;    // write permission, owner 
  
  /**
   * Native address of the buffer used by logToFile, 0 until it is first allocated; bufLen is its
   * size in bytes.
   */
  static int buf;
  static int bufLen;
 
}
