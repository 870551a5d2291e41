package welroren.win32;

import com.ms.dll.DllLib;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

/*
 * Reads resources from a compiled resource file mapped into memory.
 */
public class ResourceFile {
  private String fileName;
  private int fileHandle = -1; // file handle
  private int fileSize;
  private int mapHandle = -1; // file mapping handle
  private int address; // to file mapping
  private Vector resources = new Vector();
  public ResourceFile(String fName) {
    fileName = fName;
  }
  native static int LoadMenuIndirect(int addr);
  static native int CreateBitmapIndirect(int addr);
  static native int CreateDIBitmap(
    int hdc,  // handle to device context
    int lpbmih,   // bitmap info addr that has width and height
    int flInit,   // initialization flag
    int lpbInit,   // initialization data
    int lpbmi,   // bitmap info
    int fuUsage   // color table usage
  );
  /**
   * Maps the file read-only and indexes every resource header in it. Throws if the file cannot be
   * opened. Returns false if the mapping or the view fails, after releasing what was acquired.
   */
  public boolean open() throws FileNotFoundException {
    // GENERIC_READ, FILE_SHARE_READ, OPEN_EXISTING, FILE_ATTRIBUTE_NORMAL
    fileHandle = Windows.CreateFile(fileName, 0x80000000, 1, 0, 3,
                                       128, 0);
    if (fileHandle == -1)
      throw new FileNotFoundException("ResourceFile.open " + fileName);
    fileSize = Windows.GetFileSize(fileHandle, null);
    // PAGE_READONLY
    mapHandle = Windows.CreateFileMapping(fileHandle, 0, 2, 0, 0, null);
    if (mapHandle == 0) {
      close();
      return false;
    }
    // FILE_MAP_READ
    address = Windows.MapViewOfFile(mapHandle, 4, 0, 0, 0);
    if (address == 0) {
      close();
      return false;
    }
    int addr = address;
    ResourceHeader resh;
    // Entries lie back to back up to the end of the file. Each step advances by header size plus
    // data size, rounded up to four bytes.
    while (addr < (address + fileSize)) {
      resh = new ResourceHeader(addr);
      // Icons and icon groups get their own wrappers so getIcon can cast them; every other type is
      // kept as a plain header.
      switch (resh.getTypeOrdinal()) {
        case 3: // RT_ICON
          ResourceIcon ri = new ResourceIcon(addr);
            resources.addElement(ri);
          break;
        case 14: // RT_GROUP_ICON
          ResourceIconGroup ig = new ResourceIconGroup(addr);
          resources.addElement(ig);
          break;
        default:
          resources.addElement (resh);
        }
      addr = resh.getNextHeaderAddress();
    }
    return true;
  }
  /**
   * Releases the view, the mapping and the file, in that order, and resets the fields, so a second
   * call releases nothing.
   */
  public boolean close() {
    if (address != 0)
      Windows.UnmapViewOfFile(address);
    if (mapHandle != 0)
      Windows.CloseHandle(mapHandle);
    if (fileHandle != -1)
      Windows.CloseHandle(fileHandle);
    address = 0;
    mapHandle = 0;
    fileHandle = -1;
    return true;
  }
  /**
   * Linear search in file order; the first header with both matching ordinals wins. Resources
   * named by a string keep name ordinal 0 here.
   */
  public ResourceHeader getResource(int theType, int nameID) throws ResourceNotFoundException {
    ResourceHeader resh = null;
    for (Enumeration e = resources.elements(); e.hasMoreElements();) {
      resh = (ResourceHeader) e.nextElement();
      if ((resh.getTypeOrdinal() == theType) && (resh.getNameOrdinal() == nameID))
        return resh;
    }
    throw new ResourceNotFoundException("ResourceFile.getResource(" + theType
                                        + "," + nameID + ")");
  }
  public int getDialog ( int dlgID ) throws ResourceNotFoundException {
    ResourceHeader dlghdr = getResource (5, dlgID); // RT_DIALOG
    return dlghdr.getDataAddress();
  }
  public Icon getIcon (int iconID) throws ResourceNotFoundException {
    ResourceIcon icon = (ResourceIcon)getResource(3, iconID); // RT_ICON
    return new Icon (icon.getHICON());
  }
  /**
   * Picks the 32x32 or the 16x16 entry from the icon group. Returns null when the group has no
   * entry of that size; a missing group throws instead.
   */
  public Icon getIcon(int iconID, boolean bigIcon) throws ResourceNotFoundException {
    Icon theIcon = null;
    ResourceIconGroup ig = (ResourceIconGroup)getResource(14, iconID); // RT_GROUP_ICON
    if (ig != null) {
      short iconPrimary = -1;

      // get the x and y of the icon
      if (bigIcon)
        iconPrimary = ig.getNameOrdinalEx(32, 32);
      else
        iconPrimary = ig.getNameOrdinalEx(16, 16);

      // the x and y were found return the icon
      if (iconPrimary != -1) {
        ResourceIcon ri = (ResourceIcon)getResource(3, iconPrimary); // RT_ICON
        theIcon =  new Icon(ri.getHICON());
      }
    }
    return theIcon;
  }
  public Icon getIcon(int iconID, int x, int y) throws ResourceNotFoundException {
    Icon theIcon = null;
    ResourceIconGroup ig = (ResourceIconGroup)getResource(14, iconID); // RT_GROUP_ICON
    if (ig != null) {
      // get the x and y of the icon
      short iconPrimary = ig.getNameOrdinalEx(x, y);

      // the x and y were found return the icon
      if (iconPrimary != -1) {
        ResourceIcon ri = (ResourceIcon)getResource(3, iconPrimary); // RT_ICON
        theIcon =  new Icon(ri.getHICON());
      }
    }
    return theIcon;
  }
  public int getBitmap(int hdc, int id, int headerSize ) throws ResourceNotFoundException {
	// Look up dibitmap header (RT_BITMAP)
	  ResourceHeader resh = getResource (2, id);
	  int addr = resh.getDataAddress();
	  // CBM_INIT, DIB_RGB_COLORS
	  return CreateDIBitmap(hdc, addr, 4, addr + headerSize, addr, 0);
  }
  /**
   * Copies the pixel bits, swaps every three-byte pixel equal to transClr for the 3D face colour,
   * and builds the bitmap from the copy. The mapped file is left untouched.
   */
  public int getBitmap(int hdc, int id,int headerSize, int transClr) throws ResourceNotFoundException {
    // Look up dibitmap header (RT_BITMAP)
    ResourceHeader resh = getResource (2, id);
    int addr = resh.getDataAddress();
    int bitsSize = resh.getDataSize() - headerSize;

    byte[] bits = new byte[bitsSize];

    int faceColor = GetSysColor(15); // COLOR_3DFACE

    // transClr is split as 0x00RRGGBB; for example, 0x00FF8000 gives red 0xFF, green 0x80 and blue
    // 0x00.
    byte bTransRed = (byte)((transClr & 0x00FF0000) >>> 16);
    byte bTransGreen = (byte)((transClr & 0x0000FF00) >>> 8);
    byte bTransBlue = (byte)(transClr & 0x000000FF);

    byte bFaceRed = (byte)((faceColor & 0x00FF0000) >>> 16);
    byte bFaceGreen = (byte)((faceColor & 0x0000FF00) >>> 8);
    byte bFaceBlue = (byte)(faceColor & 0x000000FF);

    DllLib.copy(addr + headerSize, bits, 0, bitsSize);

    // Steps three bytes per pixel; the loop stops before a trailing partial triple.
    for (int iIndx = 0 ; iIndx + 2 < bitsSize; iIndx+=3) {
      if (bits[iIndx] == bTransRed &&
        bits[iIndx + 1] == bTransGreen &&
        bits[iIndx + 2] == bTransBlue) {
        bits[iIndx] = bFaceRed;
        bits[iIndx + 1] = bFaceGreen;
        bits[iIndx + 2] = bFaceBlue;
      }
    }
    // CreateDIBitmap needs a native address for the bits. It copies them, so the block can be
    // freed right after.
    int bitsAddr = DllLib.allocCoTaskMem(bitsSize);

    DllLib.copy(bits, 0, bitsAddr, bitsSize);
    // CBM_INIT, DIB_RGB_COLORS
    int hbm = CreateDIBitmap(hdc, addr, 4, bitsAddr, addr, 0);
    DllLib.freeCoTaskMem(bitsAddr);
    return hbm;
  }
  public int getBitmap(int hdc, int id) throws ResourceNotFoundException {
	  // 0x28 is 40 bytes, the size of a BITMAPINFOHEADER.
	  return getBitmap(hdc, id, 0x28);
  }
  native static int GetSysColor(int nIndex);
  native static int CreateBitmap(
    int nWidth,  // bitmap width, in pixels
    int nHeight,  // bitmap height, in pixels
    int nPlanes,   // number of color planes
    int nBitCount,   // number of bits required to indicate the color
    int lpBits   // address of array containing bitmap data
  );

  public int getMenu(int id) throws ResourceNotFoundException {
    ResourceHeader resh = getResource (4, id); // RT_MENU
    int addr = resh.getDataAddress();
    return LoadMenuIndirect (addr);
  }

  /**
   * Releases the mapping if the caller never called close.
   */
  protected void finalize () {
    close();
  }
}
