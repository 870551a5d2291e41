/*
 * Shows the bulletin in a modal dialog with buttons for new software and new channels and a check
 * box that turns automatic bulletins off. At most one dialog is tracked in showingDialog: showMotd
 * opens a new one only when none is showing and the bulletin is new or was asked for directly, and
 * otherwise refreshes the open one from its MotdBackground. A dialog opened with no background
 * makes its own and starts it once its controls exist. Closing it by OK or by close clears
 * showingDialog and cancels the fetch.
 */
package welroren.directdesktop;

import welroren.core.CoreUtils;
import welroren.win32.Button;
import welroren.win32.Dialog;
import welroren.win32.ResourceFile;
import welroren.win32.ResourceNotFoundException;
import welroren.win32.RichEdit;
import welroren.win32.Static;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;

import com.ms.win32.Kernel32;

public class MotdDialog
extends Dialog
{
// ==========================================================================
// STATIC DATA
// ==========================================================================
	static MotdDialog showingDialog;

// ======================================================================
// CONSTANTS
// ======================================================================
	static final int MOTD_DIALOG = 120;
	
	static final int GET_NEW_SOFTWARE = 1062;
	static final int MOTD_EDIT = 1076;
	static final int GET_NEW_CHANNELS = 1077;
	static final int MOTD_ICON = 1078;
	static final int MOTD_DISABLE_CHECK = 1079;
	
	/**
	 * Registry defaults compared with the bulletin's versions in MotdBackground.
	 */
	static final int DEFAULT_MOTD_VERSION = 0;
	static final int DEFAULT_CHANNELS_VERSION = 0;
	static final int DEFAULT_SOFTWARE_VERSION = 1; 
	
// ==========================================================================
// GLOBAL DATA
// ==========================================================================
	RichEdit motdEdit;
	Button softwareButton, channelsButton;
	Button autoBulletinsButton;
	
	MotdBackground	background;
	/**
	 * True when the constructor made its own background, which onInitDialog then starts.
	 */
	boolean needToStartBackground;
	
// ==========================================================================
// PRIVATE CODE
// ==========================================================================

	void refreshUI()
	{
		// Buttons are only ever enabled here, never disabled again.
		if(background.enableSoftwareButton)
			softwareButton.enable();
		if(background.enableChannelsButton)
			channelsButton.enable();
		
		motdEdit.setText(background.motd);
		
		// The check box means "no automatic bulletins", so it is checked when the registry setting
		// is off.
		autoBulletinsButton.check(!automaticBulletins());
	}
		
// ==========================================================================
	public int createModal()
	throws WindowException
	{
		// The rich edit control in the dialog template needs this library loaded before the dialog
		// is created.
		Kernel32.LoadLibrary("riched32.DLL");
		return super.createModal();
	}

// ==========================================================================
	void getNewChannels()
	{
		CoreUtils.gotoWebsite
		(
			Desktop.desktop().mainWindow.windowHandle(),
			background.channelsURL);
	}

// ==========================================================================
// CONSTRUCTION
// ==========================================================================
	MotdDialog
	(
		Window			parent,
		ResourceFile	resourceFile, 
		MotdBackground	background
	)
	{
		super(parent, resourceFile, MOTD_DIALOG);
		
		// Opened with no fetch result, so the dialog fetches for itself; the parameter is replaced
		// so the field below gets the new object.
		if(background == null)
		{
			background = new MotdBackground
								(
									Desktop.desktop().mainWindow, 
									"showMotd"
								);
			// Starting is deferred to onInitDialog so that the controls refreshUI uses exist
			// before the result can arrive.
			needToStartBackground = true;
		}
		
		this.background = background;
		
		// Registered before creation; showMotd clears it again if creation fails.
		showingDialog = this;
	}

// ==========================================================================
// PRIVATE COMMANDS
// ==========================================================================
	/**
	 * Handle the dialog's button commands.
	 */
	public void onCommand
	(
		Window						window,
		int							id,
		int							param
	)
	{
		switch (id)
		{
			case IDOK:
				ok();
				break;

			case GET_NEW_SOFTWARE:
				getNewSoftware();
				break;

			case GET_NEW_CHANNELS:
				getNewChannels();
				break;

			case MOTD_DISABLE_CHECK:
				// Checked means disabled, so the stored setting is the opposite of the check
				// state.
				setAutomaticBulletins(!autoBulletinsButton.isChecked());
				break;
		}
	}
	
	/**
	 * Show the bulletin dialog, or refresh the one already showing.
	 */
	public static void showMotd(Window parent, ResourceFile resFile, MotdBackground background)
	{
		if(showingDialog == null)
		{
			// Opens when the caller gives no background, or when the fetched bulletin is new; a
			// cancelled or failed fetch leaves showMotd false and opens nothing.
			if(background != null && background.showMotd || background == null)
			{
				MotdDialog mb = new MotdDialog(parent, resFile, background);
			
				try
				{
					mb.createModal();
				}
				catch (WindowException e)
				{
					showingDialog = null;
				}
			}
		}
		else
			showingDialog.refreshUI();
	}

	
	public static void startMotdIfNecessary()
	{
		// Runs only when the setting is "YES", which is also the default when nothing is stored.
		if(MotdDialog.automaticBulletins())
			new MotdBackground(Desktop.desktop().mainWindow, "showMotd").start();
	}

// ==========================================================================
	void getNewSoftware()
	{
		CoreUtils.gotoWebsite
		(
			Desktop.desktop().mainWindow.windowHandle(),
			background.softwareURL);
	}
	        
// ==========================================================================
	public static boolean automaticBulletins()
	{
		return CoreUtils.getRegistry(
										CoreUtils.appReg(), 
										"AUTOMATIC_BULLETINS", 
										"YES"
									).equalsIgnoreCase("YES");
	}

// ==========================================================================
	public void onClose(WindowMessage message)
	{
		super.onClose(message);
		showingDialog = null;
		
		// Cancelling stops the fetch from saving version stamps; its result is still posted, but
		// with showMotd false.
		if(background != null)
			background.setCancel(true);
	}

// ==========================================================================
	public void onInitDialog(WindowMessage message)
	{
		initControls();
		Static w;

		try
		{
			w = (Static) fromWindowID(MOTD_ICON);
			
			// 115 is the bulletin icon resource
			w.sendMessage(STM_SETICON, resourceFile.getIcon(115, true).getHandle());
		}
		catch(ResourceNotFoundException e)
		{
		}
		
		
		refreshUI();
		
		// The placeholder text is already on screen, and the result later refreshes this dialog
		// through showMotd.
		if(needToStartBackground)
			background.start();
	}
	

	void ok()
	{
		endDialog(IDOK);
		showingDialog = null;
		
		if(background != null)
			background.setCancel(true);
	}

// ==========================================================================
// SETTINGS AND CONTROLS
// ==========================================================================
	public static void setAutomaticBulletins(boolean b)
	{
		if(b)
			CoreUtils.setRegistry(CoreUtils.appReg(), "AUTOMATIC_BULLETINS", "YES");
		else
			CoreUtils.setRegistry(CoreUtils.appReg(), "AUTOMATIC_BULLETINS", "NO");
	}
// ==========================================================================
	void initControls()
	{
		// Must run before refreshUI, which uses all four controls.
		motdEdit = (RichEdit)fromWindowID(MOTD_EDIT);
		softwareButton = (Button)fromWindowID(GET_NEW_SOFTWARE);
		channelsButton = (Button)fromWindowID(GET_NEW_CHANNELS);
		autoBulletinsButton = (Button)fromWindowID(MOTD_DISABLE_CHECK);
	}
}
