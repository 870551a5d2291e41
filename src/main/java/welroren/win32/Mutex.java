package welroren.win32;

/* ************************************************************************
 * Mutex
 ************************************************************************ */

public class Mutex extends KernelHandle {

  /**
   * Access right to query the state of the Mutex.
   */

  public static final int MUTANT_QUERY_STATE  = 0x00000001;

  /**
   * All access rights to the Mutex.
   */

  public static final int MUTANT_ALL_ACCESS   = 0x001F0001;

  /**
   * All access rights to the Mutex.
   */

  public static final int MUTEX_ALL_ACCESS   = MUTANT_ALL_ACCESS;

  /**
   * Always true, so the creating thread owns the mutex as soon as it is created and must call
   * release.
   */
  private boolean         initialOwner = true;
  private String          name;
  private SECURITY_ATTRIBUTES       securityAttrs;

  public Mutex() {
    this.name         = null;
    this.securityAttrs = null;
    // A null name creates an unnamed mutex.
    createHandle();
  }

  public Mutex(String name) {
    this.name         = name;
    this.securityAttrs = null;
    createHandle();
  }

  public int getHandleType() {
    return(SE_KERNEL_OBJECT);
  }

  private void createHandle() {
    super.handle = Windows.CreateMutex(this.securityAttrs, this.initialOwner, this.name);
  }

  public boolean release() {
    // Returns false if the release fails, for example when the calling thread does not own the
    // mutex.
    return(Windows.ReleaseMutex(super.handle));
  }

}
