package welroren.win32;

import com.ms.dll.DllLib;

/**
 * An RT_GROUP_ICON resource: a GRPICONDIR and its GRPICONDIRENTRYs, one for
 * each size of the icon, naming the RT_ICON resource of that size.
 */
class ResourceIconGroup extends ResourceHeader {
	ResourceIconGroup(int address) {
		super(address);
	}

	/** The RT_ICON name of the icon of that size, or -1. */
	short getNameOrdinalEx(int width, int height) {
		int addr = getDataAddress();
		int count = DllLib.read2(addr + 4);   // GRPICONDIR.idCount
		for (int i = 0; i < count; i++) {
			// The GRPICONDIR header is 6 bytes and each entry is 14. Entry 2 starts at offset 6+28
			// = 34, with width at byte 0, height at byte 1 and the RT_ICON id at byte 12.
			int e = addr + 6 + i * 14;         // GRPICONDIRENTRY
			// Bytes are masked so that sizes above 127 compare unsigned. The first matching entry
			// wins.
			if ((DllLib.read1(e) & 0xff) == width && (DllLib.read1(e + 1) & 0xff) == height)
				return DllLib.read2(e + 12);
		}
		return -1;
	}
}
