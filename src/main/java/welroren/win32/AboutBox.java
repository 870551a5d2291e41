/*
 * Shows a small dialog holding a description label and a default OK button. The constructor lays
 * out both controls, and setDescription keeps the stored text and the label in step. Both OK and
 * Cancel close the dialog with result 0.
 */
package welroren.win32;

public class AboutBox extends Dialog {
	protected  String appDesc;
	protected Static lblDesc;
	protected Button btnOK;
	
	public String getDescription() { return appDesc; }
	public void setDescription(String s) { 
		lblDesc.setText(appDesc = s); 
	}
	public AboutBox(Window wndParent, String caption) {
		this(wndParent, caption, null);
	}
	public AboutBox(Window wndParent, String caption, String desc) {
		super(wndParent, caption);
		appDesc = desc;
		setBounds(20,20,196,72);
		setFont(Font.DEFAULT);
		lblDesc = new Static(this, appDesc);
		lblDesc.setBounds(4,4,188,48);
		btnOK = new Button(this, "OK", IDOK);
		btnOK.setStyle(Button.DEFAULT_BUTTON_STYLE);
		btnOK.setBounds(152, 56, 40, 12);
	}
	public void onCommand(Window from, int id, int code) {
		switch(id) {
			case IDOK:
			case IDCANCEL:
				endDialog(0);
				break;
		}
	}
	public void onInitDialog(WindowMessage wm)
	{
		super.onInitDialog(wm);
		// Runs after the base initialisation so the dialog centres over its parent before the OK
		// button takes focus.
		center(parentWindow);
		btnOK.setFocus();
	}
}
