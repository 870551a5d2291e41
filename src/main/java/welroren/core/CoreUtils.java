/*
 * Holds process-wide helpers shared as static state. It resolves the handheld desktop directory
 * and registry key, and the application directory, on first use, from command-line flags or the
 * Windows registry. It reads and writes registry values and builds lazily created GMT date formats
 * that `dateForString` tries in turn to parse HTTP-style dates. It also turns loosely typed
 * addresses into URLs and shows task-modal message boxes. Callers may run `initArgs` with the real
 * arguments before or after any accessor, because flag values always overwrite the stored
 * directories.
 */
package welroren.core;

import welroren.win32.MessageBox;

import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CoreUtils {

	/**
	 * Each format stays null until its accessor first runs, and then the one instance is shared by
	 * every caller; only `stringForDate` and `dateForString` hold the class lock while using them.
	 */
	static DateFormat rfc1123;
	static DateFormat rfc850;
	static DateFormat asctime;
	static DateFormat internetGMT;
	static DateFormat userReadable;

    // Names that might change with localization of the synchronization server....
    public static final String Thingy = "Channel";
    public static final String thingy = "channel";
    public static final String Thingys = "Channels";
    public static final String thingys = "channels";

    // Names that are constants, no matter what the sync server thinks....
    public static final String COMPANY_NAME = "WelroRen";
    public static final String company_name = "welroren";
    public static final String THIS_APP_NAME = "WelroRenDesktop";
    public static final String WINDOW_NAME = "WelroRen Desktop";
    public static final String DEVICE_APP_NAME = "WelroRen";
    public static final String PILOT_DIRECTORY_DATA_LOCATION = "WelroRen";

    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 1;
    public static final String VERSION_STRING = "1.1";

    // opcodes:
    public static final String SUPPORT_CHEW = "SUPPORT_CHEW";
    public static final String HOTSYNC_STARTED = "hotsyncStarted";
    public static final String HOTSYNC_STARTED_ACK = "hotsyncStartedAck";
    public static final String HOTSYNC_FINISHED = "hotSyncFinished";
    public static final String BRING_TO_FRONT = "bringToFront";
    public static final String LOG_TO_CONSOLE = "logToConsole";
    public static final String LOAD_CLUSTERS = "loadClusters";

    public static final int APP_PORT = 12343;
    public static final int CONDUIT_PORT = 12342;

    /**
     * This starts non-null, so `appReg()` never has to call `initArgs`.
     */
    private static String appReg = "Software\\" + COMPANY_NAME;
    /**
     * These stay null until `initArgs` runs, which the accessors below trigger on demand.
     */
    private static String pilotReg;
    private static String appDir;
    private static String pilotDir;


    /**
     * Returns the `-pilotDir` flag value if one was given, else the registry Path value, else an
     * empty string.
     */
    public static String pilotDir() {
        if (pilotDir == null) {
            initArgs(null);
        }
        return pilotDir;
	}

    /**
     * Takes each flag's value only when another element follows, so args
     * {"-appDir","C:\\x","-pilotDir"} sets appDir and leaves pilotDir to the registry. Other
     * elements are skipped, and a null array just runs the registry lookups.
     */
    public static void initArgs(String[] args) {
        if (args != null) {
            String arg;
            for (int i = 0; i < args.length; i++) {
                arg = args[i];
                if ("-pilotDir".equals(arg) && i + 1 < args.length) {
                    i++;
                    pilotDir = args[i];
                } else if ("-appDir".equals(arg) && i + 1 < args.length) {
                    i++;
                    appDir = args[i];
                }
            }
        }

        // Tries the first key, then falls back to the second when Path is empty; pilotReg ends on
        // the second key whenever neither holds a Path.
        pilotReg = "Software\\U.S. Robotics\\Pilot Desktop";
        String p = getRegistry(pilotReg + "\\Core", "Path", "");
        if (p.length() == 0) {
            pilotReg = "Software\\Palm Computing\\Pilot Desktop";
            p = getRegistry(pilotReg + "\\Core", "Path", "");
        }
        // Registry values fill only fields still null, so command-line values take precedence.
        if (pilotDir == null)
            pilotDir = p;
        if (appDir == null)
            appDir = getRegistry(appReg, "Home", "");
    }


    public static void gotoWebsite(int /* HWND */parent, String url) {
      try {
	// Any Throwable, including a link error from the native call, is discarded, so the caller gets
	// no signal of failure.
	ShellExecute(parent, "open", url, null, null, 1 /* SW_NORMAL*/);
      } catch (Throwable t) {
	t.toString();
      }
    }


	/**
	 * Unlike the other formats, this one uses the default Calendar and so the local time zone.
	 */
	public static DateFormat userReadableDateFormat() {
		if (userReadable == null) {
			Calendar calendar = Calendar.getInstance();
			userReadable = new SimpleDateFormat("M/d/y h:mm a"); 
			userReadable.setCalendar(calendar);
		}
		return userReadable;
	}

	public static DateFormat rfc850DateFormat() {
		if (rfc850 == null) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			rfc850 = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz"); 
			rfc850.setCalendar(calendar);
		}
		return rfc850;
	}

	public static DateFormat gmtDateFormat() {
		if (internetGMT == null) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			internetGMT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz"); 
			internetGMT.setCalendar(calendar);
		}
		return internetGMT;
	}


	/**
	 * Formats with the RFC 1123 pattern in GMT; null input or a formatting exception gives an
	 * empty string rather than null.
	 */
	public static synchronized String stringForDate(Date date) {
		String result = "";
		if (date == null)
			return result;
		try {
			result = rfc1123DateFormat().format(date);
		} catch (Exception e) {}
		return result;
	}

    public static String pilotReg() {
        if (pilotReg == null) {
            initArgs(null);
        }
        return pilotReg;
	}

	/**
	 * Parses with any accepted pattern and reprints as RFC 1123, so unparseable input comes back
	 * as "".
	 */
	public static String normalizedDateString(String input) {
		Date date = dateForString(input);
		return stringForDate(date);
	}
	

	/**
	 * The extension runs from the last dot, dot included, compared without case: "a.SUB" is true,
	 * "a.sub.txt" false, and a name with no dot false.
	 */
	public static boolean isSubFile(String file) {
		int dot = file.lastIndexOf('.');
		if (dot == -1)
			return false;
		String ext = file.substring(dot);
		if (ext.equalsIgnoreCase(".sub") || ext.equalsIgnoreCase(".subs"))
			return true;
		return false;
	}

    public static String validateUrl(String s) {
        if (s.length() == 0)
            return null;
        if ((s.length() >= 1) && s.startsWith("\\"))
            return null;
        int hash = s.indexOf('#');
        if (hash >= 0)
            s = s.substring(0, hash);
        if (s.length() == 2) {
			// probably 'c:'
			if (Character.isLetter(s.charAt(0)) && (s.charAt(1) == ':'))
				s = "file:/" + s + "/";
        } else if ((s.length() >= 3) &&
			(Character.isLetter(s.charAt(0)) && (s.charAt(1) == ':') &&
			((s.charAt(2) == '\\') || (s.charAt(2) == '/')))) {
			// probably 'c:\'
			s = "file:/" + s.replace('\\', '/');
        }
        URL url = null;
        try {
            url = new URL(s);
        } catch (MalformedURLException mue) {
            // maybe they're using a URL without a scheme, like www.google.com
            try {
                url = new URL("http://" + s);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        s = url.toExternalForm();

	// file URLs that name a directory get a trailing slash
	if (s.startsWith("file") &&
	    !s.endsWith("/") &&
	    new File(url.getFile()).isDirectory()) {
	    s = s + "/";
	}
        return s;
    }

    /**
     * Native binding whose parameters follow the Win32 ShellExecute signature, with the window
     * handle passed as an int.
     */
    private static native int ShellExecute( int hwnd, String lpOperation, String lpFile,
				String lpParameters, String directory,
				int nShowCmd);


    /**
     * Tries RFC 1123, RFC 850, "dd MMM yyyy HH:mm:ss zzz" and asctime in that order and returns
     * the first success. It returns null for null, empty or under-6-character input, when nothing
     * matches, or on any other exception.
     */
    public static synchronized Date dateForString(String s) {
		Date result = null;
		if ((s == null) || "".equals(s))
			return result;
		// For example "1/2/3" has 5 characters and is rejected without parsing.
		if (s.length() < 6)
			return result; // too small to be valid

		try {
			try {
				result = rfc1123DateFormat().parse(s);
			} catch (ParseException pe) {
				result = null;
			}
			if (result != null)
				return result;

			try {
				result = rfc850DateFormat().parse(s);
			} catch (ParseException pe) {
				result = null;
			}
			if (result != null)
				return result;

			try {
				result = gmtDateFormat().parse(s);
			} catch (ParseException pe) {
				result = null;
			}
			if (result != null)
				return result;

			try {
				// asctime
				result = asctimeDateFormat().parse(s);
			} catch (ParseException pe) {
				result = null;
			}
			if (result != null)
				return result;

			// Lenient parses that ignore trailing text.

			// RFC 1123
			result = rfc1123DateFormat().parse(s, new ParsePosition(0));
			if (result != null)
				return result;

			// RFC 850
			result = rfc850DateFormat().parse(s, new ParsePosition(0));
			if (result != null)
				return result;
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
    public static String appDir() {
        if (appDir == null) {
            initArgs(null);
        }
        return appDir;
	}


    /**
     * The GMT calendar makes formatted output and zone-less parses use GMT.
     */
    public static DateFormat rfc1123DateFormat() {
		if (rfc1123 == null) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz"); 
			rfc1123.setCalendar(calendar);
		}
		return rfc1123;
	}


    /**
     * Opens the key with constant mode arguments; any RegKeyException is swallowed, so callers
     * cannot tell whether the value was stored.
     */
    public static void setRegistry(String key, String name, String value) {
        try {
            RegKey reg = new RegKey(3, key, 2);
            reg.setValue(name, value);
        } catch (RegKeyException e) {
        }
    }

    public static void setRegistry(String key, String name, int value) {
        try {
            RegKey reg = new RegKey(3, key, 2);
            reg.setValue(name, value);
        } catch (RegKeyException e) {
        }
    }

    /**
     * Returns def whenever opening the key or reading the value throws RegKeyException.
     */
    public static String getRegistry(String key, String name, String def) {
        String answer = def;
        try {
            RegKey reg = new RegKey(3, key, 1);
            answer = reg.getStringValue(name);
        } catch (RegKeyException e) {
        }
        return answer;
    }

    public static String appReg() {
        if (appReg == null) {
            initArgs(null);
        }
        return appReg;
	}

    /**
     * Integer counterpart of the string reader, with the same fallback to def on RegKeyException.
     */
    public static int getRegistry(String key, String name, int def) {
        int answer = def;
        try {
            RegKey reg = new RegKey(3, key, 1);
            answer = reg.getIntValue(name);
        } catch (RegKeyException e) {
        }
        return answer;
    }


    public static final String CURRENT_USER = "CurrentUser";


	
	/**
	 * The pattern has no zone field, so parsed times are read as GMT through the calendar.
	 */
	public static DateFormat asctimeDateFormat() {
		if (asctime == null) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			asctime = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
			asctime.setCalendar(calendar);
		}
		return asctime;
	}


    public static int alert(String s, int flags) {
		// 0x2000: task modal
		return new MessageBox(null, WINDOW_NAME, s, flags | 0x2000).show();
	}

    public static int alert(String s) {
		// Defaults to the exclamation icon with no other flags.
		return alert(s, MessageBox.ICONEXCLAMATION);
	}
}
