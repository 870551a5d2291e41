/*
 * Holds what MDIFrame.createChild sends the client to create a child.
 */
package welroren.win32;

class MDICREATESTRUCT
{
   public String szClass;
   public String szTitle;
   public int hOwner;
   public int x;
   public int y;
   public int cx;
   public int cy;
   public int style;
   public int lParam;
}
