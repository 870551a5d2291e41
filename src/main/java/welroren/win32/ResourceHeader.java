/*
 * Parses one header of a compiled resource file at a native address. It reads two 4-byte sizes,
 * then the type and the name, each as either an ordinal or a null-terminated UTF-16 string, then
 * version, flags, language and characteristics. Callers walk the file by passing
 * getNextHeaderAddress to the next constructor.
 */
package welroren.win32;

import com.ms.dll.DllLib;

class ResourceHeader {
  private int address;

  private String typeString,nameString;
  private short typeOrdinal,nameOrdinal;
  private short languageID,memoryFlags;
  private int dataVersion;
  private int dataSize,headerSize;

  private int version;    //DWORD
  private int characteristics;   //DWORD
  int getAddress() {
    return address;
  }
  int getDataSize() {
    return dataSize;
  }
  int getNameOrdinal() {
    return nameOrdinal;
  }
  int getTypeOrdinal() {
    return typeOrdinal;
  }
  ResourceHeader(int hdrAddress) {
    address = hdrAddress;
    int dataBase = hdrAddress, curOffset = 0, stringLength = 0;
    dataSize = DllLib.read4(dataBase + curOffset);
    curOffset += 4;
    headerSize = DllLib.read4(dataBase + curOffset);
    curOffset += 4;

    // 0xFFFF marks an ordinal instead of a string
    if (DllLib.read2(dataBase + curOffset) == -1) {
      // read2 returns a signed short, so the 0xFFFF marker reads as -1. The marker is skipped, and
      // the following word is the ordinal.
      curOffset += 2;
      typeOrdinal = DllLib.read2(dataBase + curOffset);
      curOffset += 2;
    }
    else {
      typeString = DllLib.ptrToStringUni(dataBase + curOffset);
      stringLength = typeString.length();
      // Skips the characters plus the 2-byte terminator, so a 4-character string advances 10
      // bytes. The ordinal field stays 0.
      curOffset += (2 + 2 * stringLength);
    }
    if (DllLib.read2(dataBase + curOffset) == -1) {
      curOffset += 2;
      nameOrdinal = DllLib.read2(dataBase + curOffset);
      curOffset += 2;
    }
    else {
      nameString = DllLib.ptrToStringUni(dataBase + curOffset);
      stringLength = nameString.length();
      curOffset += (2 + 2 * stringLength);
    }
    dataVersion = DllLib.read4(dataBase + curOffset);
    curOffset += 4;   //DWORD

    memoryFlags = DllLib.read2(dataBase + curOffset);
    curOffset += 2;
    languageID = DllLib.read2(dataBase + curOffset);   //WORD      language id of resource
    curOffset += 2;
    version = DllLib.read4(dataBase + curOffset);
    curOffset += 4;    //DWORD
    characteristics = DllLib.read4(dataBase + curOffset);
    curOffset += 4;   //DWORD
  }
  int getDataAddress() {
    // headerSize is counted from the header's start, so the data follows it directly.
    return address + headerSize;
  }
  int getNextHeaderAddress() {
    int rval = address + headerSize + dataSize;
    // Rounds up to a 4-byte boundary: 0x1235 becomes 0x1238, while 0x1234 is left as it is.
    if (rval != ((rval >> 2) << 2))   // DWORD align
      rval = ((rval >> 2) + 1) << 2;
    return rval;
  }
}
