package welroren.win32;

/**
 * The base class of GDI related object.
 * An extended class of GDIObject represents a GDI object
 * in Windows, such as Brush, Pen, Font and so on. These GDI
 * objects are frequently used in rendering graph.
 */
public abstract class GDIObject
{
	/**
	 * Zero means no handle.
	 */
	protected int hdl;
	
	/***
	 * Access hdl member var
	 *
	 */
	public int getHandle()
	{
		return hdl;
	}
	
	/***
	 * destroy the hdl. call Windows.DeleteObject
	 *
	 */
	public void finalize()
	{
		// Zeroed after deletion, so a second call deletes nothing.
		if(hdl != 0) Windows.DeleteObject(hdl);		
		hdl = 0;
	}
}
