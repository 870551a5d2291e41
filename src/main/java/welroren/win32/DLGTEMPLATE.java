package welroren.win32;

/**
 * Fields total 4+4+7*2 = 22 bytes in declaration order.
 */
public class DLGTEMPLATE
{
int style;
int dwExtendedStyle;
short cdit;      // number of dialog controls following dialog box
short x;
short y;
short cx;
short cy;
short menuIndex; // resource identifiers sz_Or_Ord menu;
short classIndex; // resource identifiers sz_Or_Ord wndclass;
}
