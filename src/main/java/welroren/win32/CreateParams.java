package welroren.win32;

/**
 * The CreateParams class is used to specify parameters when creating windows.
 */
public class CreateParams
{
/** The initial x coordinate of the top left corner of the window.
*/
public int x;

/** The initial y coordinate of the top left corner of the window.
 */
public int y;

/** The width of the window.
 */
public int cx;

/** The height of the window.
 */
public int cy;

/** The window style.
 */
public int style;

/** The extended window style.
 */
public int exStyle;

/** The window caption or control text.
 */
public String caption;

/** The parent window.
 */
public int parent;

/** A pointer to a structure containing any additional
 * configuration information.
 */
public int param;

/** The window identifier.
 */
public int id;

/**
 * Constructor.
 */
public CreateParams()
{
}
}
