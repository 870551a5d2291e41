/*
 * Holds one icon group entry, including its resource byte size and ID.
 */
package welroren.win32;

 class GRPICONDIRENTRY
{
	byte[] whcr;
	short wPlanes;
	short wBitCount;
	int dwBytesInRes;
	short nID;
}
