package welroren.win32;

/**
* Encapsulates a Win32 cursor.
*/
public final class Cursor
{

/** The system default cursor (WIN32 = IDC_ARROW). */
public static final Cursor DEFAULT;

/** The system default cursor (WIN32 = IDC_ARROW). */
public static final Cursor ARROW;

/** The system application start cursor (WIN32 = IDC_APPSTARTING). */
public static final Cursor APPSTARTING;

/** The system full-screen crosshair cursor (WIN32 = IDC_CROSS). */
public static final Cursor CROSS;

/** The system I-beam cursor (WIN32 = IDC_IBEAM). */
public static final Cursor IBEAM;

/** The system 'No' cursor (WIN32 = IDC_NO). */
public static final Cursor NO;

/** The four-pointed arrow pointing north, south, east and west cursor (WIN32 = IDC_SIZEALL). */
public static final Cursor SIZEALL;

/** A double-pointed arrow-pointing northeast-southwest-shaped cursor (WIN32 = IDC_SIZENESW). */
public static final Cursor SIZENESW;

/** A double-pointed arrow-pointing north-south-shaped cursor (WIN32 = IDC_SIZENS). */
public static final Cursor SIZENS;

/** A double-pointed arrow-pointing northwest-southeast-shaped cursor (WIN32 = IDC_SIZENWSE). */
public static final Cursor SIZENWSE;

/** A double-pointed arrow-pointing west-east-shaped cursor (WIN32 = IDC_SIZEWE). */
public static final Cursor SIZEWE;

/** The system 'UpArrow' cursor (WIN32 = IDC_UPARROW). */
public static final Cursor UPARROW;

/** The system wait cursor (WIN32 = IDC_WAIT). */
public static final Cursor WAIT;

/** The system help cursor (WIN32 = IDC_HELP). */
public static final Cursor HELP;

/**
 * DEFAULT and ARROW are separate objects that load the same system id, each holding its own
 * handle.
 */
static
{
	DEFAULT = new Cursor(32512);
	ARROW = new Cursor(32512);
	APPSTARTING = new Cursor(32650);
	CROSS = new Cursor(32515);
	IBEAM = new Cursor(32513);
	NO = new Cursor(32648);
	SIZEALL = new Cursor(32646);
	SIZENESW = new Cursor(32643);
	SIZENS = new Cursor(32645);
	SIZENWSE = new Cursor(32642);
	SIZEWE = new Cursor(32644);
	UPARROW = new Cursor(32516);
	WAIT = new Cursor(32514);
	HELP = new Cursor(32651);
}

private int handle;

	private Cursor(int id)
{
	// A zero instance handle selects a system cursor by its id.
	handle = Windows.LoadCursor(0, id);
}

/** Cursor constructor; loads the cursor from a .cur (cursor) file. */
public Cursor(String cursorFile)
{
	// The handle is 0 if the file cannot be loaded; other methods pass it on unchecked.
	handle = Windows.LoadCursorFromFile(cursorFile);
}

/** Decrements the hide count; the cursor hide count must be >= 0 to show the cursor. */
public static void hide()
{
	// Calls nest: after two hide() calls, two show() calls are needed before the cursor reappears.
	Windows.ShowCursor(false);
}

/** Retrieves the Win32 HCURSOR handle for this Cursor. */
public int getHandle()
{
	return handle;
}

/** Increments the hide count; the cursor hide count must be < 0 to hide the cursor. */
public static void show()
{
	Windows.ShowCursor(true);
}

/**
 * Destroys the handle once this object is unreachable, so a value from getHandle() must not be
 * used after that.
 */
protected void finalize()
{
	if (handle != 0)
		Windows.DestroyCursor(handle);
}

/** Retrieves the cursor's position, in screen coordinates. */
public static POINT getPosition()
{
	POINT pt = new POINT();
	Windows.GetCursorPos(pt);
	return pt;
}

/** Moves the cursor to the specified position. */
public static void setPosition(POINT pt)
{
	// pt must be non-null.
	Windows.SetCursorPos(pt.x, pt.y);
}

/** Makes this cursor the current cursor shape. */
public void setCurrent()
{
	Windows.SetCursor(handle);
}

/** Sets the screen coordinate clipping rectangle for the mouse cursor. */
public static void setClipRect(RECT rect)
{
	Windows.ClipCursor(rect);
}
}
