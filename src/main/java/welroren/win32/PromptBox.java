/*
 * Builds a prompt dialog with a label, a single-line edit field and OK and Cancel buttons at fixed
 * positions. The field's text is copied into text only when OK is pressed, and endDialog is given
 * 1 for OK and 0 for Cancel.
 */
package welroren.win32;

// Simple input dialog box.
public class PromptBox extends Dialog {
	Static lbl;
	Edit edit;
	Button ok, cancel;
	String text = "";
	public String getValue() {
		return text;
	}
	public void setValue(String str) {
		text = str;
		// The field is updated as well, so a value set after construction shows in the dialog.
		if (edit != null) edit.setText(str);
	}
	public PromptBox(Window parent, String title, String prompt) {
		super(parent);
		setText(title);
		setBounds(20, 20, 188, 48);
		setFont(Font.DEFAULT);
		// Text field
		edit = new Edit(this, text, ID_TEXT);
		edit.setBounds(4, 16, 180, 12);
		// OK button
		ok = new Button(this, "OK", IDOK);
		ok.setStyle(WS_CHILD | WS_VISIBLE | WS_TABSTOP | BS_DEFPUSHBUTTON);
		ok.setBounds(116, 32, 32, 12);
		// Cancel button
		cancel = new Button(this, "Cancel", IDCANCEL);
		cancel.setBounds(152, 32, 32, 12);
		// Label
		lbl = new Static(this, prompt);
		lbl.setBounds(4, 4, 120, 8);
	}
	static final int ID_TEXT = 100;
	
	public void onCommand(Window win, int id, int code) {
		switch (id) {
		case IDOK:
			// Cancel leaves text unchanged, so getValue then still returns the earlier value.
			text = edit.getText();
			endDialog(1);
			break;
		case IDCANCEL:
			endDialog(0);
			break;
		case ID_TEXT:
			// OK's enabled state is only updated when the field reports a change.
			if (code == EN_CHANGE) {
				// Enable/Disable OK based on text contents
				String t = edit.getText();
				if (t.length() > 0) ok.enable();
				else ok.disable();
			}
			break;
		}
	}

}
