package welroren.win32;

public class POINT {
  public int x;

  public int y;

  public POINT(int x, int y) {
    super();
    this.x = x;
    this.y = y;
  }

  /** 
   * Builds a point from the low and high words of an lParam
   */

  public POINT(int lParam) {
    super();
    this.x = Windows.LOWORD(lParam);
    this.y = Windows.HIWORD(lParam);
  }

  public POINT() {
    super();
  }

  public POINT(POINT P) {
    super();
    this.x = P.x;
    this.y = P.y;
  }
}
