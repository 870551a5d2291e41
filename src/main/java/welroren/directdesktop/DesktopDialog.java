/*
 * Shows the main dialog, loaded from the resource file in the application directory, with the
 * users in a combo box and the current user's channels in a two-column list view. The buttons open
 * the preferences dialog or the bulletin. refresh rebuilds both lists from Desktop's state and
 * from a ChannelManager over the data directory; it runs after init, after a user change, after an
 * import and at the end of a HotSync. hotsyncStarted and hotsyncFinished bracket a HotSync by
 * disabling and then re-enabling the window. As a Target, the dialog reacts only to "showMotd",
 * whose data must be a MotdBackground.
 */
package welroren.directdesktop;

import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.core.CoreUtils;
import welroren.util.Target;
import welroren.util.Vector;
import welroren.win32.Combobox;
import welroren.win32.Dialog;
import welroren.win32.ListView;
import welroren.win32.ResourceFile;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The Desktop's main window: the Palm users, the current user's channels,
 * and the way to the preferences and the bulletin.
 */
public class DesktopDialog extends Dialog
implements Target
{
// ==========================================================================
// CONSTANTS
// ==========================================================================

	static final int MAIN_DIALOG = 102;

	/**
	 * Control IDs inside the MAIN_DIALOG template; they must match the resource file, since
	 * fromWindowID looks the controls up by these numbers.
	 */
	static final int USER_COMBO = 1001;
	static final int CHANNEL_LIST = 1002;
	static final int PREFS_BUTTON = 1003;
	static final int BULLETIN_BUTTON = 1004;

// ==========================================================================
// DATA
// ==========================================================================

	Combobox userCombo;
	ListView channelList;

// ==========================================================================
// CONSTRUCTION
// ==========================================================================

	DesktopDialog()
	throws FileNotFoundException
	{
		// A null parent makes this a top-level dialog; the String constructor opens the resource
		// file here, so a missing file surfaces as FileNotFoundException.
		super(null, CoreUtils.appDir() + "\\WelroRen.res", MAIN_DIALOG);
	}

// ==========================================================================
// PUBLIC METHODS
// ==========================================================================

	public ResourceFile resourceFile()
	{
		return resourceFile;
	}

	public void onInitDialog(WindowMessage msg)
	{
		// The casts hold because fromWindowID wraps a COMBOBOX control as Combobox and a
		// SYSLISTVIEW32 control as ListView.
		userCombo = (Combobox)fromWindowID(USER_COMBO);
		channelList = (ListView)fromWindowID(CHANNEL_LIST);
		// Column 0 gets the title and column 1 the root URL, the order refresh fills them in.
		channelList.insertColumn("Title", 150, 0);
		channelList.insertColumn("URL", 250, 1);
		refresh();
	}

	public void onCommand(Window from, int id, int code)
	{
		switch (id)
		{
			case USER_COMBO:
				if (code == CBN_SELCHANGE)
				{
					// After CBN_SELCHANGE the combo's text names the new current user, and refresh
					// then reloads the channel list from Desktop.dataDirectory().
					Desktop.setCurrentUser(userCombo.getText());
					refresh();
				}
				break;
			case PREFS_BUTTON:
				try
				{
					// A WindowException from the modal preferences dialog is swallowed, so the
					// main window stays usable.
					new PrefsDialog(this, resourceFile).createModal();
				}
				catch (WindowException e)
				{
				}
				break;
			case BULLETIN_BUTTON:
				MotdDialog.showMotd(this, resourceFile, null);
				break;
		}
	}

	protected void windowProc(WindowMessage msg)
	{
		// WM_DDE_INITIATE goes to DDEServer instead of the dialog handlers; every other message
		// takes the normal Dialog path.
		if (msg.msg == WM_DDE_INITIATE)
			DDEServer.onDDEInitiate(msg.msg, msg.wParam, msg.lParam);
		else
			super.windowProc(msg);
	}

	public void performCommand(String command, Object data)
	{
		if ("showMotd".equals(command))
			MotdDialog.showMotd(this, resourceFile, (MotdBackground)data);
	}

	public boolean hotsyncStarted()
	{
		// Always returns true after disabling the window; hotsyncFinished enables it again.
		disable();
		return true;
	}

	public void hotsyncFinished()
	{
		Desktop.reloadUsers();
		refresh();
		enable();
	}

	public void importChannels(String file)
	{
		new UpdateDialog(this, resourceFile, file);
		refresh();
	}

	public void displayMarketingMsg()
	{
		// The browser is opened only when the user answers Yes.
		if (CoreUtils.alert("Some Channels could not be imported.\n" +
							"Would you like to visit www.vendor.example to find " +
							"out about our latest products/offers?",
				MB_YESNO | MB_ICONQUESTION) == IDYES)
			CoreUtils.gotoWebsite(getHandle(), "http://www.vendor.example/");
	}

	public int alert(String msg)
	{
		return CoreUtils.alert(msg);
	}

// ==========================================================================
// PRIVATE CODE
// ==========================================================================

	/**
	 * Show the users, the current one selected, and its channels.
	 */
	void refresh()
	{
		Vector users = Desktop.users();
		userCombo.sendMessage(CB_RESETCONTENT);
		for (int i = 0; i < users.count(); i++)
			userCombo.addString((String)users.elementAt(i));
		// findString with -1 searches the whole list for the current user's name, and that index
		// is selected.
		userCombo.selectItem(userCombo.findString(-1, Desktop.currentUser()));

		channelList.deleteAllItems();
		try
		{
			// On IOException the channel list stays empty, since it was cleared above, and no
			// message is shown.
			Vector channels = new ChannelManager(Desktop.dataDirectory()).channels();
			for (int i = 0; i < channels.count(); i++)
			{
				Channel channel = (Channel)channels.elementAt(i);
				// Row i gets the channel title in column 0 and its root URL in column 1.
				channelList.insertItem(channel.title(), i);
				channelList.setItemText(i, 1, channel.rootUrlString());
			}
		}
		catch (IOException e)
		{
		}
	}
}
