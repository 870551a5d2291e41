/*
 * Reads the users.dat file in a home directory and builds two tables keyed by user name: the
 * user's directory name and a numeric id. build scans the raw bytes for a length-prefixed string
 * immediately followed by a second one and takes them as the user and the directory. It reads the
 * id from the four bytes just before the user string. The constructor runs the scan, so later
 * lookups only read the tables.
 */
package welroren.core;

import welroren.util.Hashtable;
import welroren.util.Vector;

import com.ms.lang.SystemX;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Convenience class to get user ids and dir names for a
 * set of WelroRen installed users.
 *
 */

public class UserDirInfo {
  static final String USER_INFO = "users.info";
  public static final String USER_DATA = "users.dat";

  Hashtable dirs;

  Hashtable ids;

  String homeDir;

  protected void build() throws IOException {
    FileInputStream fis = new FileInputStream(homeDir + "\\" + USER_DATA);
    byte[] data = readBytes(fis);
    fis.close();
    String user, dir;
    // Each offset is tried as the start of a user record, and on a match the index jumps past both
    // strings. For example, user "ab" at 10 spans 10..12 and directory "xyz" spans 13..16; i
    // becomes 10+2+3+1 = 16, and the loop step moves it to 17.
    for (int i = 0; i < data.length; i++) {
      if ((user = findString(data, i)) != null) {
        if ((dir = findString(data, i + user.length() + 1)) != null) {
          dirs.put(user, dir);
          ids.put(user, new Integer(findID(data, i - 4)));
          i += user.length() + dir.length() + 1;
        }
      }
    }
  }

  public int idForUser(String user)
  {
    Integer id = (Integer) ids.get(user);
    return id.intValue();
  }

  protected int findID(byte[] data, int offset) {
    // Little-endian: bytes 0x10, 0x02, 0, 0 give 0x0210 = 528.
    int n = (data[offset + 3] & 255) << 24;
    n |= (data[offset + 2] & 255) << 16;
    n |= (data[offset + 1] & 255)  << 8;
    n |= (data[offset] & 255);
    return n;
  }

  public UserDirInfo(String home) throws IOException {
    homeDir = home;
    dirs = new Hashtable(1);
    ids = new Hashtable(1);
    build();
  }

  protected String findString(byte[] data, int offset) {
    int i = offset;
    if (i >= data.length) {
      return null;
    }
    // The length byte is signed, so only lengths 1 to 127 are accepted; 0, or anything above 127,
    // rejects the offset.
    int length = data[i++];
    String s = "";
    if (length <= 0) {
      return null;
    }
    do {
      if (i >= data.length) {
        return null;
      } else if (!isASCII(data[i])) { // Quick-and-dirty hack to test if string contains viable characters
        return null;
      }
      s = s + (char)data[i++];
    } while (--length != 0);
    if (s != null) {
      // Converts the collected bytes from the local character set to a Java string.
      s = SystemX.LocalStringToJavaString(s);
    }
    return s;
  }

  public String dirForUser(String name) {
    return (String) dirs.get(name);
  }

  public boolean isValidDir(String s) {
    File f = new File(homeDir + "\\" + s);
    return f.isDirectory();
  }

  protected byte[] readBytes(InputStream reader) throws IOException {
    int b, i;
    byte[] bytes = new byte[1024];
    i = 0;
    while ((b = reader.read()) != -1) {
      bytes[i++] = (byte)(b & 255);
      // The buffer doubles each time it fills (1024, 2048 and so on) and is cut to the exact count
      // at the end.
      if (i == bytes.length) {
        byte[] tmpBytes = new byte[bytes.length * 2];
        System.arraycopy(bytes, 0, tmpBytes, 0, bytes.length);
        bytes = tmpBytes;
      }
    }
    byte[] finalBytes = new byte[i];
    System.arraycopy(bytes, 0, finalBytes, 0, finalBytes.length);
    return finalBytes;
  }

  public Vector users()
  {
    return dirs.keysVector();
  }

  protected boolean isASCII(byte b) {
    int x = b & 255;
    if (x < 32) {
      return false;
    }
    return true;
  }
}
