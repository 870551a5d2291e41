package welroren.directdesktop;

import welroren.core.Connection;
import welroren.core.CoreUtils;
import welroren.core.Install;
import welroren.core.Performer;
import welroren.core.Preferences;
import welroren.core.UserDirInfo;
import welroren.util.Target;
import welroren.util.Vector;
import welroren.win32.Application;
import welroren.win32.ListView;

import com.ms.win32.User32;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The main WelroRen application.  Singleton.
 */
public class Desktop extends Application
implements Target
{
// ==========================================================================
// STATIC DATA
// ==========================================================================

	/** Timout year, month, day */
	static int[] evalYMD = new int[] {1998, Calendar.SEPTEMBER, 2};

// ==========================================================================
// DATA
// ==========================================================================

	/** Main window of this application. */
	DesktopDialog			mainWindow;
	
	/** Get UserInfo object */
	UserDirInfo userInfo;
	
	/** Current user */
	String currentUser;

	/** Communications connection to special application instance */
	Connection				appConnection;
	
	/** Communications connection to the HotSync Conduit. */
	Connection				conduitConnection;
	
	/** Is there a HotSync in progress? */
	boolean				syncInProgress;
	
	/** Command line args */
	static String[] initArgs;

	/** If false, don't show the desktop. */
	boolean showDesktop = true;
	
	/** If true, we're adding Channels to list (don't re-enter code) */
	boolean updating;
	
	/** If true, quit after importing Channels */
	boolean quitAfterImport;

	static final String FILE_EXT_SHORT = ".SUB";

// ==========================================================================
// PUBLIC STATIC CODE
// ==========================================================================

	public static boolean willTimeOutSoon()
	{
		// The two weeks are only added below; until then this holds the current time.
		Calendar nowTimePlusTwoWeeks = now();
		Calendar timeout = evalTimeout();
		
		nowTimePlusTwoWeeks.add(Calendar.WEEK_OF_YEAR, 2);
		
		return after(nowTimePlusTwoWeeks, timeout);
	}
	
	/**
	 * The comparison is strictly later, so equal times return false.
	 */
	public static boolean after(Calendar c1, Calendar c2)
	{
		Date t1 = c1.getTime();
		Date t2 = c2.getTime();
		
		if(t1.getTime() > t2.getTime())
			return true;
		else
			return false;
	}
	
	public static String currentUser()
	{
		return Desktop.desktop().currentUser;
	}
	
	public static void setCurrentUser(String name)
	{
		// This must be set before dataDirectory() is called, because that method reads
		// currentUser; an empty name makes the directory ".".
		Desktop.desktop().currentUser = name;
		File dataDir = new File(Desktop.dataDirectory());
		// mkdir creates only the last directory level, so the parent directories must already
		// exist.
		if(!dataDir.exists() || !dataDir.isDirectory())
			dataDir.mkdir();
		Preferences.setUserDir(Desktop.dataDirectory());
		
		// The name is saved so setupUserInfo can select this user again on the next launch.
		CoreUtils.setRegistry(CoreUtils.appReg(), CoreUtils.CURRENT_USER, name);
	}
	
	public synchronized void performCommandLater(Target t, String command, Object arg)
	{
			Performer.performCommandLater(t, command, arg);
	}
	
	public Target performer(Target t)
	{
		return new Performer(t);
	}
	
	/**
	 * Return the current time.
	 */
	public static Calendar now()
	{
		return new GregorianCalendar();
	}

// ==========================================================================
// STATIC CODE
// ==========================================================================

	/**
	 * Return the time at which we will "time out" for evaluation
	 * purposes.
	 */
	public static Calendar evalTimeout()
	{
		// The month is zero-based (a Calendar constant), and the timeout falls at the start of
		// that day in the default time zone.
		return new GregorianCalendar(evalYMD[0], evalYMD[1], evalYMD[2]);
	}

// ==========================================================================
// CONSTRUCTION
// ==========================================================================

	/**
	 * Create the Desktop and go.
	 */
	Desktop()
	{
		// A missing value reads as "NO"; only "YES" in any case hides the desktop.
		showDesktop = 
			!CoreUtils.getRegistry
				( 
					CoreUtils.appReg(), 
					"INSTALL_CLIENT", 
					"NO" 
				).equalsIgnoreCase("YES");
		
		
		try
		{
			
			// ================
			// APPLICATION PORT
			// ================
			
			appConnection = new Connection(CoreUtils.APP_PORT);
			appConnection.setTarget( this.performer(this));
			// If the server cannot be created, the port is taken to mean another instance is
			// running; the .SUB arguments are forwarded to it and this process exits.
			if (!appConnection.createServer())
			{
				// --------------------------------------
				// already another instance of WelroRen is
				// running!
				// --------------------------------------
				
				appConnection.connect();
			
				// -------------
				// add arguments
				// -------------
				
				int argN = initArgs.length;
				
				// Arguments are walked from the last to the first.
				while (argN-- > 0)
				{
					String arg = initArgs[argN];
					
					if (CoreUtils.isSubFile(arg))
						appConnection.sendCommand("importChannels", arg);
				}

				System.out.println("Already running");
				try { Thread.sleep(5000); } catch (Exception ex) { }
				System.exit(0);
				
			}
			else
			{
				appConnection.connect();
				
			}
				
		}
		catch (Exception ex)
		{
			// Any failure on the application port ends the process without a message, including
			// failures while forwarding to another instance.
			System.exit(0);
		}
		
		try
		{
			// ==================
			// HOTSYNC CONDUIT PORT
			// ==================
			
			conduitConnection = new Connection(CoreUtils.CONDUIT_PORT);
			conduitConnection.setTarget( this.performer(this));
			// If the conduit port is already taken, this is read as a HotSync in progress and the
			// launch stops.
			if (conduitConnection.createServer())
			{
				// -----------------------------------
				// wait for the Java bridge to connect
				// -----------------------------------
			
				conduitConnection.connect();
			}
			else
			{
				System.err.println("Hotsync in progress");
				System.exit(0);
			}
		}
		catch (IOException ex)
		{
			System.out.println("Exception launching: " + ex);
			System.exit(0);
		}
		
		// --------------------
		// check for user names
		// --------------------
		
		setupUserInfo();

		// ===========================
		// EVALUATION VERSION TIMEOUT
		// ===========================
		
		if (isEvalVersion()
				&& hasTimedOut())
		{
			// The alert is modal, and the process exits whichever button is pressed.
			if (CoreUtils.alert("This evaluation copy of WelroRen has expired.\n" +
												"Would you like to visit www.vendor.example to find " +
												"out about our latest products/offers?",
					MB_YESNO | MB_ICONQUESTION) == IDYES)
			{
				CoreUtils.gotoWebsite(0,"http://www.vendor.example/");
			}
			
			System.exit(0);
		}
		
		
		//-------------------------------
		// run the first install if needed
		// -------------------------------
		Install.runFirstInstallIfNecessary();

		// =====================
		// COMMON CONTROLS SETUP
		// =====================

		ListView.InitCommonControls();
		
		// =================
		// PERFORMER SETUP
		// =================
		Performer.init();

		// -----------------
		// add the main menu
		// -----------------
		
		try
		{
			mainWindow = new DesktopDialog();
		}
		catch (Exception ex)
		{
			System.out.println("Problem creating dialog: " + ex);
			System.exit(0);
		}

		// --------------
		// run desktop UI
		// --------------
		
		try
		{
			// -----------------
			// create desktop UI
			// -----------------
			mainWindow.mainFrame(true);
			mainWindow.create();
			
			// -----------------------------------------
			// add arguments "after" we create mainFrame
			// (if we have any directly; don't set
			// showDesktop false in checkHelperArgs)
			// -----------------------------------------
			
			int argN = initArgs.length;
			
			// This runs after mainWindow exists, because the queued import opens dialogs owned by
			// it; the import itself runs later on the message loop.
			while (argN-- > 0)
			{
				String arg = initArgs[argN];
							
				if (CoreUtils.isSubFile(arg))
				{
					this.performCommandLater(this, "importChannelsQuit", arg);
					// While this flag is set, imports arriving by DDE are ignored.
					quitAfterImport = true;
					showDesktop = false;
				}
			}
			
			// -------------------------
			// exit if we don't have one
			// for our desktop...
			// -------------------------
			
			if (showDesktop)
			{
				mainWindow.center(null);
				mainWindow.show();
	
				// -------------------------
				// do the Bulletin, if needed
				// -------------------------

				MotdDialog.startMotdIfNecessary();
			}
			
			// With the desktop hidden and no import queued, no message loop runs and the process
			// exits at once.
			if (showDesktop ||
					quitAfterImport)
				super.run();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// This is reached after the message loop returns or after any exception in the UI setup.
		System.exit(0);
	}

	/**
	 * Get the data directory for the current user.
	 */
	public static String dataDirectory()
	{
		Desktop instance = Desktop.desktop();
		
		if (instance.currentUser == null 
			|| instance.currentUser.length() == 0)
			return ".";
		
		// For example: pilotDir() + "\" + the user's subdirectory + "\" +
		// PILOT_DIRECTORY_DATA_LOCATION.
		return new StringBuffer()
								.append(CoreUtils.pilotDir())
								.append("\\")
								.append(instance.userInfo.dirForUser(instance.currentUser))
								.append("\\")
								.append(CoreUtils.PILOT_DIRECTORY_DATA_LOCATION)
								.toString();
	}

// ==========================================================================
// PRIVATE STATIC CODE
// ==========================================================================

	static synchronized Desktop desktop()
	{
		return (Desktop) Application.application();
	}

// ==========================================================================
// PRIVATE CODE
// ==========================================================================

	private void setupUserInfo()
	{
		// ------------------------------
		// Make sure userInfo is in sync.
		// ------------------------------
		try
		{
			userInfo = new UserDirInfo(CoreUtils.pilotDir());
		}
		catch(Exception e)
		{
			System.err.println("Unable to read userInfo.");
			e.printStackTrace(System.err); 
			// An empty user also writes an empty name to the registry and points the preferences
			// at ".".
			setCurrentUser("");
			// Try again later.
			return;
		}
		Vector users = userInfo.users();
		if(users.count() <= 0)
			setCurrentUser("");
		else
		{
			// The saved user is used only if it is still in the list; otherwise the first listed
			// user is chosen.
			String savedUser = CoreUtils.getRegistry(CoreUtils.appReg(), CoreUtils.CURRENT_USER, "");
			if(users.contains(savedUser))
				setCurrentUser(savedUser);
			else
				setCurrentUser((String) users.elementAt(0));
		}
	}

	/**
	 * Tell the conduit that we have received the HotSync start command.
	 */
	void conduitHotsyncACK()
	{
		try
		{
			conduitConnection.sendCommand(CoreUtils.HOTSYNC_STARTED_ACK, "");
		}
		catch (IOException ex)
		{
		}
	}

	/**
	 * Initialize the desktop.
	 *
	 * @param args the command-line arguments
	 */
	public static void main(String[] args)
	{
		CoreUtils.initArgs(args);
		initArgs = args;
		new Desktop();
	}

// ==========================================================================
// PUBLIC METHODS
// ==========================================================================

	/* (non-Javadoc)
	 * @see welroren.util.Target#performCommand(java.lang.String, java.lang.Object)
	 */
	public void performCommand(String command, Object arg)
	{
		if (CoreUtils.HOTSYNC_STARTED.equals(command))
		{
			// This starts true so that if hotsyncStarted throws, the conduit is still acknowledged
			// in the finally block; syncInProgress then stays false.
			boolean sendACK = true;
			
			try
			{
				sendACK = mainWindow.hotsyncStarted();
				syncInProgress = true;
			}
			finally
			{
				if (sendACK)
					conduitHotsyncACK();
			}
		}
		else if (CoreUtils.HOTSYNC_FINISHED.equals(command))
		{
			syncInProgress = false;
			mainWindow.hotsyncFinished();
		}
		else if (CoreUtils.LOG_TO_CONSOLE.equals(command))
		{
			System.out.print((String) arg);
		}
		else if ("importChannels".equals(command))
		{
			importChannels((String) arg, false);
		}
		else if ("importChannelsQuit".equals(command))
		{
			importChannels((String) arg, true);
			// The process exits once the import dialog returns, whatever its outcome.
			System.exit(0);
		}
		else if ("connectionClosed".equals(command))
		{
			// Compared by identity; only the conduit connection closing during a sync ends that
			// sync.
			if (arg == conduitConnection
					&& syncInProgress)
			{
				syncInProgress = false;
				mainWindow.hotsyncFinished();
			}
		}
	}

// ==========================================================================
// PACKAGE METHODS
// ==========================================================================

	/**
	 * Return a list of the names of the users for which we have data.
	 */
	public static Vector users()
	{
		Desktop desktop = desktop();
		// Returns an empty list until user info has been read successfully.
		return desktop.userInfo == null ? new Vector() : desktop.userInfo.users();
	}

// ==========================================================================
// PRIVATE COMMANDS
// ==========================================================================

	void importChannels(String subFile, boolean quitAfter)
	{
		if (syncInProgress)
		{
			CoreUtils.alert("Can't install Channels while HotSyncing.");
			return;
		}
		
		// The updating flag rejects a second import while the first one's dialog or alert is still
		// open.
		if (!updating)
		{
			updating = true;
			
			if (quitAfter)
				new UpdateDialog(mainWindow, mainWindow.resourceFile(), subFile);
			else
				if (CoreUtils.alert("Your next HotSync will install Channels on your handheld.", MB_OKCANCEL | MB_ICONEXCLAMATION) 
						== IDOK)
					mainWindow.importChannels(subFile);
			updating = false;
		}
		else
		{
			User32.SetForegroundWindow(mainWindow.getHandle());
			CoreUtils.alert("Additional Channels can only be added after completing the current operation.");
		}
	}

	public static boolean hasTimedOut() 
	{
		return after(now(), evalTimeout());
	}

// ==========================================================================
	public static void reloadUsers()
	{
		Desktop desktop = Desktop.desktop();
		desktop.setupUserInfo();
	}

// ==========================================================================
	public static boolean isEvalVersion()
	{
		// A missing Version value also counts as the evaluation version.
		return	"1.1e".equals(
						CoreUtils.getRegistry
						( 
							CoreUtils.appReg(), 
							"Version", 
							"1.1e"));						
	}
// ==========================================================================

}
