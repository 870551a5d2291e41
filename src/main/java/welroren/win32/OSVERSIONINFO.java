/*
 * OS version record whose size field is preset from DllLib.sizeOf.
 */
package welroren.win32;

import com.ms.dll.DllLib;

public class OSVERSIONINFO
{
  public int dwOSVersionInfoSize = DllLib.sizeOf(this);
  public int dwMajorVersion;
  public int dwMinorVersion;
  public int dwBuildNumber;
  public int dwPlatformId;
  public String szCSDVersion;
  }
