package welroren.win32;

/**
 * Represents the Windows native event object.
 * This class encapsulates the event object in Windows.
 * It can be used to synchronize threads.
 */
public class Event extends KernelHandle
{
	/**
	 * With manualReset true, the event stays signaled until reset, and it starts non-signaled. No
	 * constructor changes either default.
	 */
	private boolean initialState = false;
	private String name;
	private boolean manualReset = true;
	
	/** 
	 * Contains access flags desired through this object.
	 */
	public static final int EVENT_MODIFY_STATE = 2;
	/** 
	 * Contains access flags desired through this object.
	 */
	public static final int EVENT_ALL_ACCESS = 2031619;

	private SECURITY_ATTRIBUTES securityAttrs;

	/***
	 * Creates a new unnamed event object.
	 */
	public Event()
	{
		// A null name creates an unnamed event.
		name = null;
		securityAttrs = null;
		createHandle();
	}

	/***
	 * Creates a new event with the specified name.
	 * @param name  name of the new event
	 */
	public Event(String name)
	{
		this.name = name;
		securityAttrs = null;
		createHandle();
	}

	/***
     * An alternative API to <code>PulseEvent()</code>.
	 */
	public boolean pulse()
	{
		return Windows.PulseEvent(handle);
	}

	/***
	 * An alternative API to <code>ResetEvent()</code>.
	 */
	public boolean reset()
	{
		return Windows.ResetEvent(handle);
	}

	/***
	 * An alternative API to <code>SetEvent()</code>.
	 */
	public boolean set()
	{
		return Windows.SetEvent(handle);
	}

	/***
	 * Returns SE_KERNEL_OBJECT.
	 */
	public int getHandleType()
	{
		return SE_KERNEL_OBJECT;
	}

	/**
	 * Reads the current fields, so constructors must set name and securityAttrs before calling it.
	 * The result is stored without checking for failure.
	 */
	private int createHandle()
	{
		handle = Windows.CreateEvent(securityAttrs, manualReset, initialState, name);
		return handle;
	}

}
