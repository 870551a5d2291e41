package welroren.win32;

/**
 * Contains information about an item in a tab control.
 * 
 * @see TabControl
 */
public class TCITEM {
	/**
	 * The mask
	 * <p>Can be one or more of the following
	 * <dl>
	 * <dt>TCIF_TEXT
	 * <dd>The <code>pszText</code> member is valid.
	 * <dt>TCIF_IMAGE
	 * <dd>The <code>iImage</code> member is valid.
	 * <dt>TCIF_PARAM
	 * <dd> The <code>lParam</code> member is valid.
	 * </dl>
	 */
	public int mask;
	/**
	 * State flags.
	 * <p>Can be a combination of the following flags
	 * <dl>
	 * <dt>TCIS_SELECTED
	 * <dd> Item is selected.
	 * <dt>TCIS_HOT
	 * <dd> Item is hot-tracked.
	 * <dt>TCIS_DISABLED
	 * <dd> Item is disabled.
	 * </dl>
	 */
	public int dwState;
	/**
	 * Specifies which bits in the <code>dwState</code> member should be returned.
	 */
	public int dwStateMask;
	/**
	 * The item string. If the TCIF_TEXT flag is not specified, this member is ignored.
	 */
	public String pszText;
	/**
	 * The maximum number of characters in the <code>pszText</code> member, if the structure receives item information. 
	 */
	public int cchTextMax;
	/**
	 * The index of the user-defined image. If TCIF_IMAGE is not specified, this member is ignored.
	 */
	public int iImage;
	/**
	 * Application-defined data associated with the item.
	 * IF TCIF_PARAM is not specified, this member is ignored.
	 */
	public int lParam;
}
