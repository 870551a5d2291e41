/*
 * Notification header: sender's window handle, control ID and notification code.
 */
package welroren.win32;

public class NMHDR
{
   int hwndFrom;
   int idFrom;
   int code;
}
