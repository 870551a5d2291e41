package welroren.win32;

/**
 * The abstract class that represents a native Windows kernel
 * object or a handle. The kernel objects in native Windows
 * include event object,mutual exclusive object, semaphore object,
 * and thread object etc. The KernelHandle class can be used to
 * get the handle of some native Windows object.
 */
public abstract class KernelHandle
{
	/** 
	 * Contains the value returned by functions that return object handles if
	 * the function fails.
	 */
	
	public static final int INVALID_HANDLE_VALUE = -1;
	
	/** 
	 * State value to specify the type of object that owns the specified handle.
	 */
	public static final int SE_UNKNOWN_OBJECT_TYPE = 0x00000000;
	
	/** 
	 * State value to specify the type of object that owns the specified handle.
	 */
	public static final int SE_FILE_OBJECT = 0x00000001;

	/***
	 * State value to specify the type of object that owns the specified handle.
	 */

	public static final int SE_SERVICE = 0x00000002;

	/***
	 * State value to specify the type of object that owns the specified handle.
	 */

	public static final int SE_PRINTER = 0x00000003;

	/***
	 * State value to specify the type of object that owns the specified handle.
	 */

	public static final int SE_REGISTRY_KEY = 0x00000004;

	/***
	 * State value to specify the type of object that owns the specified handle.
	 */

	public static final int SE_LMSHARE = 0x00000005;

	/***
	 * State value to specify the type of object that owns the specified handle.
	 */

	public static final int SE_KERNEL_OBJECT = 0x00000006;

    /**
     * State value to specify the type of object that owns the specified handle.
     */
    public static final int SE_WINDOW_OBJECT = 0x00000007;
 
	/** 
	 * The specified object is in the signaled state.
	 */
	
	public static final int STATUS_WAIT_0 = 0x00000000;
	
	/** 
	 * The specified mutex object was not released before the owning thread terminated.
	 */
	
	public static final int STATUS_ABANDONED_WAIT_0 = 0x00000080;
	
	/** 
	 * The time-out interval elapsed.
	 */
	public static final int STATUS_TIMEOUT = 0x00000102;

	/** 
	 * The time-out interval never elapses.
	 */
	public static final int INFINITE = 0xffffffff;
	
	/** 
	 * Returned if the wait failed.
	 */
	public static final int WAIT_FAILED = 0xFFFFFFFF;
	
	/** 
	 * Returned if timeout did not occur for specified objects.
	 */
	
	public static final int WAIT_OBJECT_0 = 0x00000000;
	
	/** 
	 * Returned if a mutex was not released before the owning thread returned.
	 */
	public static final int WAIT_ABANDONED = 0x00000080;
	
	/** 
	 * Returned if a mutex was not released before the owning thread returned.
	 */
	public static final int WAIT_ABANDONED_0 = 0x00000080;
	/** 
	 * Returned if timeout has elapsed.
	 */
	public static final int WAIT_TIMEOUT = 0x00000102;
	
	/** 
	 * Determine if there is a new key-down message in the thread's message queue.
	 */
	
	public static final int QS_KEY = 0x0001;
	
	/** 
	 * Determine if there is a new mouse move message in the thread's message queue.
	 */
	
	public static final int QS_MOUSEMOVE = 0x0002;
	
	/** 
	 * Determine if there is a new mouse-button message in the thread's message queue.
	 */
	
	public static final int QS_MOUSEBUTTON = 0x0004;
	
	/** 
	 * Determine if there is a new posted message in the thread's message queue.  This
	 * includes application posted messages (PostMessage) and SendNotifyMessage messages
	 * posted by the system to the message queue.
	 */
	
	public static final int QS_POSTMESSAGE = 0x0008;
	
	/** 
	 * Determine if there is a new WM_TIMER message in the thread message queue.
	 */
	
	public static final int QS_TIMER = 0x0010;
	
	/** 
	 * Determine if there is a new WM_PAINT message in the thread's message queue.
	 */
	
	public static final int QS_PAINT = 0x0020;
	
	/** 
	 * Determine if there is a new SendMessage message in the thread's message queue.
	 */
	
	public static final int QS_SENDMESSAGE = 0x0040;
	
	/** 
	 * Determine if there is a new WM_HOTKEY message in the thread's message queue.
	 */
	
	public static final int QS_HOTKEY = 0x0080;
	
	/** 
	 * Determine if there is a new message in the thread's message queue.  This
	 * includes application posted messages (PostMessage), SendNotifyMessage messages
	 * and WM_TIMER message posted by the system to the message queue.
	 */
	
	public static final int QS_ALLPOSTMESSAGE = 0x0100;
	
	/** 
	 * Same as QS_MOUSEMOVE+QS_MOUSEBUTTON
	 */
	
	public static final int QS_MOUSE = QS_MOUSEMOVE + QS_MOUSEBUTTON;
	
	/** 
	 * Determine if there is a new WM_KEYDOWN, SYSKEYDOWN, WM_MOUSEMOVE, WM_MOUSEBUTTONDOWN,
	 * WM_MOUSEBUTTONUP, WM_RBUTTONDOWN, WM_RBUTTONUP, WM_MBUTTONDOWN or
	 * WM_MBUTTONUP message in the thread's message queue.
	 */
	
	public static final int QS_INPUT = QS_MOUSE + QS_KEY;
	
	/** 
	 * Determine if there is a new WM_PAINT, WM_TIMER, posted message or SendNotifyMessage
	 * message in the thread's message queue.
	 */
	
	public static final int QS_ALLEVENTS = QS_INPUT + QS_POSTMESSAGE +
										   QS_TIMER + QS_PAINT + QS_HOTKEY;
	
	/** 
	 * Determine if there is any new message.
	 */
	
	public static final int QS_ALLINPUT = QS_ALLEVENTS + QS_SENDMESSAGE;
	
	/** 
	 * The function returns when all of the objects are set to signaled.
	 */
	
	public static final int MWMO_WAITALL = 0x0001;
	
	/** 
	 * The wait can be terminated by an I/O completion callback function.
	 */
	
	public static final int MWMO_ALERTABLE = 0x0002;
	
	/** The native handle of the kernel object, if any. */
	protected int handle;

	/** Starts with an invalid handle. */
	public KernelHandle()
	{
		// INVALID_HANDLE_VALUE marks "no handle", and close skips it.
		handle = INVALID_HANDLE_VALUE;
	}

	/***
	 * Set the handle member var to a given handle.
	 * @param hdl  an int handle to be set.
	 */
	public KernelHandle(int hdl)
	{
		// This object takes ownership: close and finalize will call CloseHandle on this value.
		this.handle = hdl;
	}

	/***
	 * An alternative API to <code>WaitForSingleObject()</code>.
	 */
	public int wait(int millis)
	{
		// Passing INFINITE (-1) waits forever. The result is WAIT_OBJECT_0, WAIT_TIMEOUT or
		// WAIT_FAILED, or WAIT_ABANDONED for a mutex.
		return Windows.WaitForSingleObject(handle,millis);
	}

	/***
	 * An alternative API to <code>WaitForSingleObjectEx()</code>.
	 */
	public int wait(int millis,boolean alertable)
	{
		// When alertable, the wait can end early to run queued I/O completion callbacks.
		return Windows.WaitForSingleObjectEx(handle,millis,alertable);
	}

	/***
	 * An alternative API to <code>WaitForMultipleObjects()</code>.
	 */
	public static int wait(KernelHandle[] handles,boolean waitAll,int timeout)
	{
		// Handles are copied in array order, so a result of WAIT_OBJECT_0 + i refers to
		// handles[i]. A null element throws NullPointerException. A closed element contributes
		// INVALID_HANDLE_VALUE.
		int[] h =new int[handles.length];
		for (int i=0; i<h.length; i++) h[i] = handles[i].handle;
		return Windows.WaitForMultipleObjects(h.length,h,waitAll,timeout);
	}

	/***
	 * An alternative API to <code>WaitForMultipleObjectsEx()</code>.
	 */
	public static int wait(KernelHandle[] handles,boolean waitAll,int timeout,boolean alertable)
	{
		// Same order rule as the other wait: WAIT_OBJECT_0 + i refers to handles[i].
		int[] h =new int[handles.length];
		for (int i=0; i<h.length; i++) h[i] = handles[i].handle;
		return Windows.WaitForMultipleObjectsEx(h.length,h,waitAll,timeout,alertable);
	}

	/***
	 * An alternative API to <code>MsgWaitForMultipleObjects()</code>.
	 */
	public static int msgWait(KernelHandle[] handles,boolean waitAll,int timeout,
		int wakeMask)
	{
		// wakeMask takes QS_ flags, e.g. QS_ALLINPUT = 255. A result of WAIT_OBJECT_0 +
		// handles.length means a matching message is waiting rather than a handle being signaled.
		int[] h =new int[handles.length];
		for (int i=0; i<h.length; i++) h[i] = handles[i].handle;
		return Windows.MsgWaitForMultipleObjects(h.length,h,waitAll,timeout,wakeMask);
	}

	/***
	 * An alternative API to <code>MsgWaitForMultipleObjectsEx()</code>.
	 */
	public static int msgWait(KernelHandle[] handles,int timeout,int wakeMask,int flags)
	{
		// flags takes MWMO_ values such as MWMO_WAITALL or MWMO_ALERTABLE. The wait-all choice is
		// passed here, not as a separate argument.
		int[] h =new int[handles.length];
		for (int i=0; i<h.length; i++) h[i] = handles[i].handle;
		return Windows.MsgWaitForMultipleObjectsEx(h.length,h,timeout,wakeMask,flags);
	}

	/***
	 * Returns SE_UNKNOWN_OBJECT_TYPE.
	 */
	public int getHandleType()
	{
		// Subclasses override this; Event returns SE_KERNEL_OBJECT.
		return SE_UNKNOWN_OBJECT_TYPE;
	}

	/***
	 * Close the handle associated with this class.
	 */
	protected void finalize() throws Throwable
	{
		// Closes before chaining to the superclass, so an object that is never closed still
		// releases its handle.
		close();
		super.finalize();
	}
	/** Closes a handle. */
	public void close()
	{
		// Resets the handle after closing, so a later close or finalize does not close it twice.
		if(handle != INVALID_HANDLE_VALUE) Windows.CloseHandle(handle);
		handle = INVALID_HANDLE_VALUE;
	}
	
	/** return the value associated with the handle */
	public int getHandleValue()
	{
		// Returns INVALID_HANDLE_VALUE once closed.
		return this.handle;
	}
}
