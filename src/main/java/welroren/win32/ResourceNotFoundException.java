/*
 * Checked exception raised when no resource matches a requested type and ID.
 */
package welroren.win32;

public class ResourceNotFoundException extends Exception {

  public ResourceNotFoundException() {
    super();
  }
  public ResourceNotFoundException(String msg) {
    super(msg);
  }
}
