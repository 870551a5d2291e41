/*
 * Holds one dialog item's styles, bounds and id as fields.
 */
package welroren.win32;

public class DLGITEMTEMPLATE
{
int style;
int exStyle;
short x;  
short y;  
short cx; 
short cy; 
short id;
}
