package welroren.win32;

/**
 * MessageBox provides a modal window to display application information to the user;
 * unlike most other widgets, the MessageBox does not require subclassing to use, but its
 * behavior can be customized to a small degree by the setters ({@link #setMessage(String)}
 * and {@link #setCaption(String)}), and by specifying different values for its icon, default
 * button, and command buttons.
 *
 */
public class MessageBox {

  /**
   * Use for style of {@link #setStyle(int)} to show the standard OK button
   */
  public final static int OK              = 0;
  /**
   * Use for style of {@link #setStyle(int)} to show the OK and Cancel buttons
   */
  public final static int OKCANCEL        = 1;
  /**
   * Use for style of {@link #setStyle(int)} to show the Abort, Retry, and Ignore buttons
   */
  public final static int ABORTRETRYIGNORE        = 2;
  /**
   * Use for style of {@link #setStyle(int)} to show the Yes, No, and Cancel buttons
   */
  public final static int YESNOCANCEL        = 3;
  /**
   * Use for style of {@link #setStyle(int)} to show the Yes and No buttons
   */
  public final static int YESNO        = 4;
  /**
   * Use for style of {@link #setStyle(int)} to show the Retry and Cancel buttons
   */
  public final static int RETRYCANCEL = 5;

  /**
   * Use for style of {@link #setStyle(int)} to show the Help button
   */
  public final static int HELP            = 0x4000;

  /**
   * Mask of the icon bits in the style
   */
  protected final static int ICONMASK        = 0xf0;
  /**
   * Use for style of {@link #setStyle(int)} to display an icon with a hand
   */ 
  public final static int ICONHAND = 0x10;
  /**
   * Use for style of {@link #setStyle(int)} to display an error icon.
   * Same value as ICONHAND.
   */ 
  public final static int ICONERROR = 0x10;
  /**
   * Use for style of {@link #setStyle(int)} to display an icon with a stop sign.
   * Same value as ICONHAND.
   */
  public final static int ICONSTOP = 0x10;
  /**
   * Use for style of {@link #setStyle(int)} to display an icon with a question mark
   */
  public final static int ICONQUESTION        = 0x20;
  /**
   * Use for style of {@link #setStyle(int)} to display an icon with an exclamation point
   */
  public final static int ICONEXCLAMATION        = 0x30;
  /**
   * Use for style of {@link #setStyle(int)} to display a warning icon.
   * Same value as ICONEXCLAMATION.
   */
  public final static int ICONWARNING        = 0x30;
  /**
   * Use for style of {@link #setStyle(int)} to display an icon with an asterisk
   */
  public final static int ICONASTERISK        = 0x40;
  /**
   * Use for style of {@link #setStyle(int)} to display an information icon.
   * Same value as ICONASTERISK.
   */
  public final static int ICONINFORMATION        = 0x40;

  /**
   * Use for style of {@link #setStyle(int)} to make the first button the default button
   */
  public final static int DEFBUTTON1        = 0;
  /**
   * Use for style of {@link #setStyle(int)} to make the second button the default button
   */
  public final static int DEFBUTTON2        = 0x100;
  /**
   * Use for style of {@link #setStyle(int)} to make the third button the default button
   */
  public final static int DEFBUTTON3        = 0x200;
  /**
   * Use for style of {@link #setStyle(int)} to make the fourth button the default button.
   */
  public final static int DEFBUTTON4        = 0x300;

  /**
   * Use for style of {@link #setStyle(int)} to have the message box not take focus
   */
  public final static int NOFOCUS = 0x8000;

  /**
   * Covers the button-group bits (values 0 to 7) plus HELP.
   */
  protected final static int BUTTONMASK = HELP | 0x7;

  protected String caption;

  protected String message;

  protected int hwndParent;

  /**
   * Holds the button, icon, default-button and focus flags OR-ed together.
   */
  protected int style;

  /**
   * Icon-type value passed to MessageBeep before showing; 0 means no beep.
   */
  protected int beep;

  public String getCaption() {
    return caption;
  }
  public void setCaption(String caption) {
    this.caption = caption;
  }

  public MessageBox(Window parent, String message) {
    // A null caption is passed through to the native call as is.
    this(parent, null, message, 0);
  }
  public MessageBox(Window parent, String caption, String message) {
    this(parent, caption, message, 0);
  }
  public MessageBox(String caption, String message, int style) {
    this(null, caption, message, style);
  }
  public MessageBox(Window parent, String caption, String message, int style) {
    setParent(parent);
    setCaption(caption);
    setMessage(message);
    this.style = style;
  }

  /**
   * Returns the handle captured when setParent was called, not a live lookup.
   */
  public int getParent() {
    return(hwndParent);
  }

  public void setParent(int hwndParent) {
    this.hwndParent = hwndParent;
  }

  public int getStyle() {
    return(style);
  }

  /**
   * The handle is read at call time. A null window means no owner, which is 0.
   */
  public void setParent(Window w) {
    if(w != null) {
      hwndParent = w.getHandle();
    } else {
      hwndParent = 0;
    }
  }

  public void setStyle(int style) {
    this.style = style;
  }

  public int getIcon()
  {
     // Returns one of the ICON constants, for example 0x30 for ICONEXCLAMATION.
     return(style & ICONMASK);
  }
  
  public String getMessage() {
    return(message);
  }

  public void setIcon(int icon)
  {
    style &= ~ICONMASK;
    // The icon bits are cleared first, but icon is not masked, so any other bits in it are OR-ed
    // in too.
    style |= icon;
  }
 
  public int getBeep()
  {
    return(beep);
  }

  public void setBeep(int beep)
  {
     // Only icon bits are kept. For example, 0x4030 becomes 0x30.
     this.beep = beep & ICONMASK;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getDefault()
  {
     // Returns a zero-based button number. For example, DEFBUTTON3 (0x200) gives 2.
     return((style & (DEFBUTTON1 | DEFBUTTON2 | DEFBUTTON3 | DEFBUTTON4)) >> 8);
  }

  public void setDefault(int defButton)
  {
     style &= ~(DEFBUTTON1 | DEFBUTTON2 | DEFBUTTON3 | DEFBUTTON4);
     // Takes a zero-based number modulo 4. For example, 5 becomes 1, which is 0x100, the second
     // button.
     style |= ((defButton % 4) << 8);
  }

  public int getButtons()
  {
     return(style & BUTTONMASK);
  }

  public void setButtons(int buttons)
  {
     style &= ~BUTTONMASK;
     // The button bits are cleared first, but buttons is OR-ed in unmasked.
     style |= buttons;
  }

  public int show() {
    return(show(hwndParent));
  }

  public int show(Window w) {
    // w must not be null.
    return(show(w.getHandle()));
  }

  /**
   * Uses the given owner handle, not the stored one.
   */
  public int show(int hwndParent) {
    if(beep != 0) Windows.MessageBeep(beep);
    return(Windows.MessageBox(hwndParent, message, caption, style));
  }

}
