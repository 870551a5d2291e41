package welroren.win32;

public class POINT {
  public int x;

  public int y;

  public POINT(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /** 
   * Builds a point from the low and high words of an lParam
   */

  public POINT(int lParam) {
    // Low word is x, high word is y. For example, 0x00200010 gives x 16 and y 32.
    this.x = Windows.LOWORD(lParam);
    this.y = Windows.HIWORD(lParam);
  }

  public POINT() {
  }

  public POINT(POINT P) {
    this.x = P.x;
    this.y = P.y;
  }
}
