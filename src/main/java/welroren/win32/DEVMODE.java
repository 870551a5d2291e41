/*
 * Declares DEVMODE as an empty class with no members.
 */
package welroren.win32;

public class DEVMODE
{
}
