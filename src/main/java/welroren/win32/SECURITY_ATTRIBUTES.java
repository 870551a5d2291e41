package welroren.win32;

/*
 * The SECURITY_DESCRIPTOR structure is being passed around as an int.
 *
 */
public
class SECURITY_ATTRIBUTES {
	int nLength;  // 0
	int lpSecurityDescriptor; // 4
	/**
	 * Field order follows the native layout given by the offset comments.
	 */
	boolean bInheritHandle;  // 8
}
