/*
 * Shows a modal dialog, loaded from Conduit.res in the application directory, that lets the user
 * choose between syncing and not syncing. The choice is stored in the given ConfigureConduitInfo.
 * onInitDialog looks up the controls, puts icons on them and preselects a radio button from
 * info.syncTemporary. ok() writes the chosen values back into info and closes the dialog.
 */
package welroren.pilot;

import welroren.core.CoreUtils;
import welroren.win32.Button;
import welroren.win32.CreateParams;
import welroren.win32.Dialog;
import welroren.win32.ResourceNotFoundException;
import welroren.win32.Static;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;
import welroren.win32.Windows;

import java.io.FileNotFoundException;

import palm.conduit.ConfigureConduitInfo;

class ConfigureDialog extends Dialog {

	static final int CONFIGURE_DIALOG = 101;

	static final int SYNC_ICON_LEFT = 113;

	static final int SYNC_ICON_RIGHT = 114;

	static final int NOSYNC_ICON_LEFT = 115;

	static final int NOSYNC_ICON_RIGHT = 116;

	static final int SET_AS_DEFAULT = 1000;

	static final int IDC_RADIO1 = 1001;

	static final int SYNC_BUTTON = 1001;

	static final int NOSYNC_BUTTON = 1002;

	static final int NOSYNC_PICTURE = 1004;

	static final int SYNC_PICTURE_LEFT = 104;

	static final int NOSYNC_PICTURE_LEFT = 105;

	static final int SYNC_PICTURE_RIGHT = 1005;

	static final int NOSYNC_PICTURE_RIGHT = 1006;

	Button syncButton;

	Button nosyncButton;

	Button setAsDefaultButton;

	ConfigureConduitInfo info;

	public ConfigureDialog(ConfigureConduitInfo aInfo)
			throws FileNotFoundException {
		// The parent passed here is null; getCreateParams then sets the active window as the
		// parent.
		super(null, CoreUtils.appDir() + "\\Conduit.res",
				CONFIGURE_DIALOG);
		info = aInfo;
		try {
			createModal();
		} catch (WindowException e) {
		}
	}

	public static void main(String[] args) {
	}

	public void onCommand(Window w, int id, int notifyCode) {

		switch (id) {
		case IDOK:
			ok();
			break;

		case IDCANCEL:
			endDialog(IDCANCEL);
			break;

		// Picking either radio button clears the set-as-default box, so the user has to tick it
		// again to make the new choice the default.
		case SYNC_BUTTON:
		case NOSYNC_BUTTON:
			setAsDefaultButton.check(false);
			break;
		}
	}

	public CreateParams getCreateParams() {
		CreateParams cp = super.getCreateParams();
		cp.parent = Windows.GetActiveWindow();
		return cp;
	}

	void setStaticIcon(int aControlId, int aIconId) {
		try {
			Static s = (Static) fromWindowID(aControlId);
			s.sendMessage(STM_SETICON, resourceFile.getIcon(aIconId,
					true).getHandle());
		} catch (ResourceNotFoundException e) {
			// It's ok if we can't find a resource.
			// This dialog only has fancy icons -- so keep running.
		}
	}

	public void onInitDialog(WindowMessage m) {
		// The control fields are null until this runs, and both the preselection below and ok()
		// depend on them.
		initControls();

		// Load icons for static controls
		setStaticIcon(SYNC_PICTURE_LEFT, SYNC_ICON_LEFT);
		setStaticIcon(SYNC_PICTURE_RIGHT, SYNC_ICON_RIGHT);
		setStaticIcon(NOSYNC_PICTURE_LEFT, NOSYNC_ICON_LEFT);
		setStaticIcon(NOSYNC_PICTURE_RIGHT, NOSYNC_ICON_RIGHT);

		// A syncTemporary of exactly 6 preselects no-sync; any other value preselects sync.
		if (info.syncTemporary == 6) {
			nosyncButton.check(true);
		} else {
			syncButton.check(true);
		}
	}

	void ok() {
		// This uses the same codes that onInitDialog reads: 0 for sync and 6 for no-sync.
		info.syncNew = syncButton.isChecked() ? 0 : 6;
		// Writes 1 when the set-as-default box is ticked and 2 when it is not.
		info.syncPref = setAsDefaultButton.isChecked() ? 1 : 2;

		endDialog(IDOK);
	}

	void initControls() {
		syncButton = (Button) fromWindowID(SYNC_BUTTON);
		nosyncButton = (Button) fromWindowID(NOSYNC_BUTTON);
		setAsDefaultButton = (Button) fromWindowID(SET_AS_DEFAULT);
	}
}
