/*
 * Edits the proxy settings held in Preferences through dialog resource 113. onInitDialog binds the
 * controls and loads the stored values into them, and the authorization check box switches the
 * user and password controls on or off through enableAuth. On OK, ok() checks a non-blank host or
 * port with Fetcher and may ask the user to confirm. It then writes all five PROXY_ keys and
 * persists them.
 */
package welroren.directdesktop;

import welroren.core.CoreUtils;
import welroren.core.Preferences;
import welroren.fetch.Fetcher;
import welroren.win32.Button;
import welroren.win32.Dialog;
import welroren.win32.Edit;
import welroren.win32.MessageBox;
import welroren.win32.ResourceFile;
import welroren.win32.Static;
import welroren.win32.Window;
import welroren.win32.WindowMessage;

class PrefsDialog extends Dialog {
	static final int HOST_FIELD           = 1052;
	static final int PORT_FIELD           = 1053;
	static final int USE_PROXY_AUTH       = 1054;
	static final int PROXY_USER_FIELD     = 1055;
	static final int PROXY_PASSWORD_FIELD = 1056;
	static final int PREFS_DIALOG         = 113;
	static final int PROXY_USER_LABEL     = 1057;
	static final int PROXY_PASSWORD_LABEL = 1058;

	/**
	 * Null until initControls runs from onInitDialog, so no handler may use them earlier.
	 */
	Edit      hostField;
	Edit      portField;
	Edit      nameField;
	Edit      passwordField;
	Static    nameLabel;
	Static    passwordLabel;
	Button    useAuthorizationButton;
	
	PrefsDialog(Window parent, ResourceFile resFile) {
		super(parent, resFile, PREFS_DIALOG);
	}
	
	public void onCommand(Window from, int cmd, int notify) {	
		switch(cmd) {
		case IDOK:
			this.ok();
			break;
		case IDCANCEL:
			this.endDialog(IDCANCEL);
			break;
		case USE_PROXY_AUTH:
			// Applies the check box's current state to the dependent controls; enableAuth also
			// sets the check explicitly, keeping box and fields in step.
			this.enableAuth(useAuthorizationButton.isChecked());
			break;
		}
	}
	
	/**
	 * Disabling also blanks the name and password, so unchecking authorization and pressing OK
	 * saves empty credentials.
	 */
	void enableAuth(boolean enableIt) {
		if (enableIt) {
			useAuthorizationButton.check(true);
			nameField.enable();
			nameLabel.enable();
			passwordField.enable();
			passwordLabel.enable();
		} else {
			useAuthorizationButton.check(false);
			nameField.disable();
			nameField.setText("");
			nameLabel.disable();
			passwordField.disable();
			passwordField.setText("");
			passwordLabel.disable();
		}
	}
	
	public void onInitDialog(WindowMessage msg) {	
		// Must come first, because the field references used below are bound here.
		initControls();
		
		String host     = (String)Preferences.valueForKey("PROXY_HOST");
		String port     = (String)Preferences.valueForKey("PROXY_PORT");
		String userName = (String)Preferences.valueForKey("PROXY_NAME");
		String password = (String)Preferences.valueForKey("PROXY_PASSWORD");
		String usesAuth = (String)Preferences.valueForKey("PROXY_USES_AUTH");
		
		hostField.setText(host);
		portField.setText(port);
		nameField.setText(userName);
		passwordField.setText(password);
		
		hostField.setFocus();
		
		// Runs after the stored name and password are loaded, so when PROXY_USES_AUTH is anything
		// but "TRUE" (null included) those values are cleared from the fields.
		enableAuth("TRUE".equals(usesAuth));
				
		// Zero follows the Win32 WM_INITDIALOG rule that the handler has set focus itself, so
		// focus stays on the host field.
		msg.lResult = 0;
	}

	void ok() {
		String host = hostField.getText();
		String port = portField.getText();
		String name = nameField.getText();
		String pass = passwordField.getText();
		boolean usesAuth = useAuthorizationButton.isChecked();
		
		// Validation runs only when the host or port is non-empty; both blank means no proxy and
		// is saved without a check.
		if ((host != null && host.length() != 0) || (port != null && port.length() != 0)) {
			// When Fetcher rejects the pair the user is asked, and only No aborts, leaving the
			// dialog open and nothing saved.
			if (!Fetcher.isValidProxyHost(host, port)) {
				// 7 = "No" was pressed
				if (new MessageBox(CoreUtils.WINDOW_NAME, host + ":" + port + " is not a valid proxy.  Use anyway?", MB_YESNO | MB_ICONQUESTION).show() == 7)
					return;
			}
		}
		
		Preferences.setValueForKey("PROXY_HOST",     host);
		Preferences.setValueForKey("PROXY_PORT",     port);
		Preferences.setValueForKey("PROXY_NAME",     name);
		Preferences.setValueForKey("PROXY_PASSWORD", pass);
		// Stored as "TRUE" or an empty string; onInitDialog treats only "TRUE" as enabled.
		Preferences.setValueForKey("PROXY_USES_AUTH", usesAuth ? "TRUE" : "");
		Preferences.writePreferences();
		
		this.endDialog(IDOK);
	}
	
	void initControls() {
		hostField = (Edit)fromWindowID(HOST_FIELD);
		portField = (Edit)fromWindowID(PORT_FIELD);
		nameField = (Edit)fromWindowID(PROXY_USER_FIELD);
		passwordField = (Edit)fromWindowID(PROXY_PASSWORD_FIELD);
		useAuthorizationButton = (Button)fromWindowID(USE_PROXY_AUTH);
		nameLabel = (Static)fromWindowID(PROXY_USER_LABEL);
		passwordLabel = (Static)fromWindowID(PROXY_PASSWORD_LABEL);
	}
}
