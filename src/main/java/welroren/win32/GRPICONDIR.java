package welroren.win32;

/**
 * Header of an icon group directory.
 */
 class GRPICONDIR
{
	short idReserved;
	short idType;
	/**
	 * Number of directory entries that follow this header.
	 */
	short idCount;	
}
