/*
 * Keeps a growable list of key-to-command pairs and builds a native accelerator table from it only
 * when needed. add marks the list changed, and translateAccelerator rebuilds the handle on its
 * next call before it translates a message. dispose empties the list and releases the handle.
 */
package welroren.win32;

public class AcceleratorTable 
{
	class Accelerator 
	{
		int key;
		int cmd;
		Accelerator(int _key, int _cmd)
		{
			key = _key;
			cmd = _cmd;
		}
	}
	protected Accelerator[] tbl;
	protected int accCount;
	private int hacc;
	protected boolean changed;
	
	/**
	 * A command of 0 removes an existing binding for the key, or does nothing if there is none. A
	 * key that is already bound gets the new command. For example, removing index 0 when accCount
	 * is 3 leaves 2 entries, shifted down by one.
	 */
	public void add(int key, int cmd)
	{
		if( tbl != null ) {
			for( int i = 0; i < accCount; i++ ) {
				if( tbl[i].key == key ) {
					if( cmd == 0 ) {
						accCount -= 1;
						System.arraycopy(tbl, i+1, tbl, i, accCount-i);
					} else {
						tbl[i].cmd = cmd;
					}
					changed = true;
					return;
				}
			}
			if( cmd == 0 ) return;
			// When the array is full it doubles in size, so a fifth add grows it from 4 slots to
			// 8.
			if( accCount >= tbl.length ) {
				Accelerator[] newTbl = new Accelerator[accCount * 2];
				System.arraycopy(tbl, 0, newTbl, 0, accCount);
				tbl = newTbl;
			}
		} else {
			if( cmd == 0 ) return;
			tbl = new Accelerator[4];
			accCount = 0;
		}
		changed = true;
		tbl[accCount++] = new Accelerator(key, cmd);
	}
	public int getHandle() 
	{
		return hacc;
	}
	boolean translateAccelerator(Window wnd, MSG msg)
	{
		if( changed ) {
			recreateHandle();
		}
		// Returns false while the table is empty, because recreateHandle leaves hacc at 0.
		if( hacc == 0 ) return false;
		int hwnd = 0;
		if( wnd != null ) {
			hwnd = wnd.getHandle();
		} else {
			hwnd = msg.hwnd; 
		}
		return Windows.TranslateAccelerator(hwnd, hacc, msg);
	}
	protected void recreateHandle()
	{
		if( hacc != 0 ) {
			Windows.DestroyAcceleratorTable(hacc);
			hacc = 0;
		}
		if( tbl != null && accCount > 0 ) {
			// Each entry becomes three shorts: flags, key code, command. For example, key 0x20041
			// yields VIRTKEY|FCONTROL and key code 0x41.
			short[] native_tbl = new short[accCount*3];
			int i, j;
			for( i = j = 0; i < accCount; i++ ) {
				short flags = Windows.VIRTKEY;
				int key = tbl[i].key;
				// modifier bits are kept above the 16-bit key code
				if( (key & 0x10000) != 0 ) {
					flags |= Windows.FSHIFT;
				}
				if( (key & 0x20000) != 0 ) {
					flags |= Windows.FCONTROL;
				}
				if( (key & 0x40000) != 0 ) {
					flags |= Windows.FALT;
				}
				native_tbl[j++] = flags;
				native_tbl[j++] = (short)(key & 0xffff);
				native_tbl[j++] = (short)tbl[i].cmd;
			}
			hacc = Windows.CreateAcceleratorTable(native_tbl, accCount);
		}
		changed = false;
	}
		
	public void finalize()
	{
		dispose();
	}
	public void dispose()
	{
		// Once the list is cleared, recreateHandle only destroys the old handle and builds no new
		// one.
		if( tbl != null ) {
			accCount = 0;
			tbl = null;
		}
		recreateHandle();
	}
}
