/*
 * Imports a channel subscription file for a chosen user. The constructor opens dialog resource 123
 * modally. onInitDialog sizes the user combobox and fills it from Desktop.users(). OK makes the
 * selected name the current user, then importChannels deserializes the file, merges each channel
 * into the data directory's ChannelManager and saves it.
 */
package welroren.directdesktop;

import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.core.Log;
import welroren.util.Deserializer;
import welroren.util.Hashtable;
import welroren.util.Vector;
import welroren.win32.Combobox;
import welroren.win32.Dialog;
import welroren.win32.POINT;
import welroren.win32.RECT;
import welroren.win32.ResourceFile;
import welroren.win32.ResourceNotFoundException;
import welroren.win32.Static;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;

import java.io.FileInputStream;
import java.io.IOException;

public class UpdateDialog extends Dialog {
	static final int USER_COMBO    = 1082;
	static final int APP_STATIC    = 1084;
	static final int MESSAGE       = 1085;
	static final int CHANNELS_DIALOG      = 123;

	Combobox user;
	String subsFile;

	UpdateDialog(Window owner, ResourceFile resFile, String filename) {
		super(null, resFile, CHANNELS_DIALOG);
		subsFile = filename;
		// The dialog is shown from within the constructor; if creation fails the user is told the
		// file could not be imported.
		try {
			this.createModal();
		} catch (WindowException e) {
			alert("Could not import " + filename + ".");
		}
	}

	public void onCommand(Window self, int controlID, int notify) {
		switch (controlID) {
			case IDOK:
				ok();
				break;
			case IDCANCEL:
				this.endDialog(IDCANCEL);
				break;
		}
    }
    
    public void importChannels(String filepath) {
		ChannelManager cm = null;
		Vector v = null;
		String dataDir = Desktop.dataDirectory();
		try {
			cm = new ChannelManager(dataDir);
			FileInputStream in = new FileInputStream(filepath);
			try {
				v = (Vector)Deserializer.readObject(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}

		// v stays null when opening or reading the file throws IOException, or when
		// deserialization yields null.
		if (v == null) {
			alert("Could not import " + filepath + ".");
			return;
		}	
		// Cleared before merging so that the check after saving reflects only errors logged during
		// this import.
		Log.setErrorHasOccurred(false);

		int i, count = v.count();
		for (i = 0; i < count; i++) {
			Channel channel = Channel.channelFromHashtable((Hashtable)v.elementAt(i));
			// Entries that do not convert to a channel are skipped rather than merged.
			if (channel != null)
				cm.mergeChannel(channel);
		}
		
		try {
			cm.save();
		} catch (IOException e) {
			alert("Problem saving Channels");
		}
		
		if (Log.errorHasOccurred()) {
			Desktop.desktop().mainWindow.displayMarketingMsg();
			Log.setErrorHasOccurred(false);
		}	
	}

	public void onInitDialog(WindowMessage wmsg) {
		Static  appStatic;
		RECT    r;
		POINT   p, size;

		appStatic = (Static)fromWindowID(APP_STATIC);
		user = (Combobox)fromWindowID(USER_COMBO);
    
		r = user.getWindowRect();
		// getWindowRect gives screen coordinates while setBounds takes client ones, so the
		// top-left corner is converted and the width is kept.
		p = new POINT(r.left, r.top);
		size = new POINT(r.right - r.left, r.bottom - r.top);
		this.screenToClient(p);
    
		// The height is set to 100 rather than kept, so a 150x21 box becomes 150x100, leaving room
		// for the drop-down list.
		user.setBounds(p.x, p.y, size.x, 100);
		reloadUsers();
        	
		try {
			appStatic.sendMessage(STM_SETICON,  
				resourceFile.getIcon(115, true).getHandle());
 		} catch (ResourceNotFoundException e) {
		}
	}

	void ok() {
		// Set before importChannels, which looks up Desktop.dataDirectory().
		Desktop.setCurrentUser(user.getText());
		importChannels(subsFile);
		this.endDialog(IDOK);
	}
	
	public void reloadUsers() {
		Vector users = Desktop.users();
		String userName;

		int i, count = users.count();
		
		// Clearing first lets repeated calls refill the list without duplicates.
		user.sendMessage(CB_RESETCONTENT);
		for (i = 0; i < count; i++) { 
			userName = (String)users.elementAt(i);
			user.addString(userName);	
		}

		int userIndex = user.findString(0, Desktop.currentUser());
		user.selectItem(userIndex);
	}
	
	int alert(String msg) {
		return Desktop.desktop().mainWindow.alert(msg);
	}
}
