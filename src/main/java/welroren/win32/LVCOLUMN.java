package welroren.win32;

 /**
  * mask chooses which fields the control reads. insertColumn sets 15: format, width, text and
  * subitem.
  */
 class LVCOLUMN {

	/**
	 * The mask.
	 */
	 public int mask;
	/**
	 * The fmt.
	 */
	 public int fmt;
	/**
	 * The cx.
	 */
	 public int cx;
	/**
	 * The psz text.
	 */
	 public String pszText;
	/**
	 * The cch text max.
	 */
	 public int cchTextMax;
	/**
	 * The i sub item.
	 */
	 public int iSubItem;
	/**
	 * The i image.
	 */
	 public int iImage;
	/**
	 * The i order.
	 */
	 public int iOrder;
}
