package welroren.core;

import welroren.util.Deserializer;
import welroren.util.Enumeration;
import welroren.util.FormattingSerializer;
import welroren.util.Hashtable;
import welroren.util.Target;
import welroren.util.Vector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An interface to read and write application properties and settings.
 */
public class Preferences {

  /**
   * Both tables load lazily from disk; null means "reload on next use".
   */
  static Hashtable properties = null; // user specific properties
  static Hashtable globalProperties = null; // application-wide properties
  /**
   * Staged writes from setValueForKey. valueForKey never reads them, so a new value becomes
   * visible only after writePreferences.
   */
  static Hashtable changedProperties = new Hashtable(); // changes to be written
  static Vector changeTargets = new Vector();
    
  static final String PREFERENCE_CHANGED = "preferenceChanged";
    
  final static String PREFERENCES_FILE = "welroren" + ".prefs";
  
  static String userDir;

  /**
   * Copies each staged change into the user table and notifies every change target once per key.
   * It then clears the staging table and writes the whole user table to userDir. A failed write is
   * reported through Log.err, which also sets the error flag. The committed values remain in
   * memory either way.
   */
  public static synchronized void writePreferences() {
    Enumeration e = changedProperties.keys();
    boolean fWroteFile = true;
    // Must load before the loop, otherwise properties is still null when put is called.
    properties(); // make sure the properties are loaded so we can commit the changed properties
    
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      // notify targets that preference done changed
      int targetCount = changeTargets.count();
      properties.put(key, changedProperties.get(key));
      for (int i = 0; i < targetCount; i++) {
        ((Target)changeTargets.elementAt(i)).performCommand(PREFERENCE_CHANGED, key);
      }
    }
    changedProperties.clear();    // Clear out the changed list after updating properties
    try { /* Serialize the properties to disk in readable format */
      FileOutputStream fos = new FileOutputStream(new File(userDir, PREFERENCES_FILE));
      try {
        fWroteFile = FormattingSerializer.writeObject(fos,properties);
      } finally {
        fos.close();
      }
    } catch(FileNotFoundException fnfe) {
      fWroteFile = false;
    } catch(IOException ioe) {
      fWroteFile = false;
    }
    if (fWroteFile == false) {
      Log.err("Error writing preferences");
    }
  }
  
  /* 
    Default to returning the properties for this user first and falling back to
    global properties if the property isn't set at the user level.  If the result
    is null, return null;
  */
  public static synchronized Object valueForKey(String key) {
    Object result = properties().get(key);
    if (result == null) {
      result = globalProperties().get(key);
    }
    return result;
  }
  
  public static synchronized void removeChangeTarget(Target t) {
    changeTargets.removeElement(t);
  }
  
  /**
    Sets the directory where the user-specific prefs files are stored.
  */
  public static synchronized void setUserDir(String d) {
    // Switching directories discards both cached tables and any staged changes that were not yet
    // written.
    userDir = d;
    resetPreferences();
  }
  
  private static final synchronized Hashtable globalProperties() {
    if (globalProperties == null) {
      try { /* Deserialize the properties from our disk store */
        FileInputStream fis = new FileInputStream(new File(CoreUtils.appDir(), PREFERENCES_FILE));
        try {
          Object dis = Deserializer.readObject(fis);
          if ((dis != null) && (dis instanceof Hashtable)) {
            globalProperties = (Hashtable)dis;
          }
        } finally {
          fis.close();
        }
      } catch(FileNotFoundException fnfe) { /* ignore -- no properties? */
      } catch(IOException ioe) {
      }
      // A missing file, an unreadable file, or a file that does not hold a Hashtable all yield an
      // empty table, so callers never receive null.
      if (globalProperties == null) { // There was a problem reading the properties
        globalProperties = new Hashtable();  // Had a problem reading the props -- reset
      }
    }
    return globalProperties;
  }
  
  public static synchronized void addChangeTarget(Target t) {
    changeTargets.addElement(t);
  }
  
  public static synchronized String userDir() {
    return userDir;
  }
  
    /**
     * Invalidate the cached properties. They will be reloaded when they are
     * next requested.
     */
  public static synchronized void resetPreferences() {
    properties = null;
    globalProperties = null;
    changedProperties.clear();
  }
    
  private static final synchronized Hashtable properties() {
    if (properties == null) {
      try { /* Deserialize the properties from our disk store */
        FileInputStream fis = new FileInputStream(new File(userDir, PREFERENCES_FILE));
        try {
          Object dis = Deserializer.readObject(fis);
          if ((dis != null) && (dis instanceof Hashtable)) {
            properties = (Hashtable)dis;
          }
        } finally {
          fis.close();
        }
      } catch(FileNotFoundException fnfe) { /* ignore -- no properties? */
      } catch(IOException ioe) {
      }
      if (properties == null) { // There was a problem reading the properties
        properties = new Hashtable();  // Had a problem reading the props -- reset
      }
    }
    return properties;
  }
   

  /**
   * Only stages the value; see writePreferences.
   */
  public static synchronized void setValueForKey(String key, Object value) {
    changedProperties.put(key, value);
  }

}
