package welroren.win32;

/**
 * An RT_ICON resource: the image of one icon of an icon group.
 */
class ResourceIcon extends ResourceHeader {
	ResourceIcon(int address) {
		super(address);
	}

	int getHICON() {
		// The true flag asks for an icon rather than a cursor. 0x00030000 is the format version
		// CreateIconFromResource expects.
		return Windows.CreateIconFromResource(getDataAddress(), getDataSize(), true, 0x00030000);
	}
}
