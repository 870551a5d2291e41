/*
 * Runs dialogs modally: PromptBox and AboutBox built in code, and Dialog loaded from windres-built
 * resource files under target. Each test drives its dialog from onInitDialog by posting the
 * messages that typing and clicking would send. Those are handled once the modal loop runs, and
 * the test then checks what createModal returned and what the dialog read. Other tests check that
 * fromWindowID wraps each control of a template in the class for its window class, and returns the
 * same wrapper when asked again.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import com.ms.dll.DllLib;
import java.io.File;
import org.junit.jupiter.api.Test;

/** Dialogs built in code and from the windres-built .res files, run modal. */
class DialogTest {
	/**
	 * Absolute path of the built application directory, ending in a separator so resource file
	 * names can be appended.
	 */
	static final String APP = new File("target/app").getAbsolutePath() + File.separator;

	/** What typing sends: the text, then EN_CHANGE to the parent. */
	static void type(Window dlg, int id, String text) {
		int edit = Windows.GetDlgItem(dlg.getHandle(), id);
		// WM_SETTEXT is posted, not sent, so it is handled later; its text pointer comes from
		// stringToHGlobalUni so that it still points at the text then.
		Windows.PostMessage(edit, 0x000C, 0, DllLib.stringToHGlobalUni(text)); // WM_SETTEXT
		// MAKELPARAM packs id into the low word and EN_CHANGE into the high word, the wParam
		// layout of WM_COMMAND from a control.
		Windows.PostMessage(dlg.getHandle(), Windows.WM_COMMAND, Windows.MAKELPARAM(id, Windows.EN_CHANGE), edit);
	}

	/** What a click on a push button sends: BN_CLICKED to the parent. */
	static void click(Window dlg, int id) {
		// wParam is the id alone because BN_CLICKED is zero, leaving the high word empty.
		Windows.PostMessage(dlg.getHandle(), Windows.WM_COMMAND, id, Windows.GetDlgItem(dlg.getHandle(), id));
	}

	@Test
	void promptBoxTakesTypedTextAndOk() throws Exception {
		PromptBox pb = new PromptBox(null, "Name", "Your name:") {
			public void onInitDialog(WindowMessage m) {
				type(this, ID_TEXT, "Ada");
				click(this, IDOK);
			}
		};
		// createModal returns the value the dialog ended with; OK gives 1 for a PromptBox.
		assertEquals(1, pb.createModal());
		assertEquals("Ada", pb.getValue());
	}

	@Test
	void promptBoxCancelled() throws Exception {
		PromptBox pb = new PromptBox(null, "Name", "Your name:") {
			public void onInitDialog(WindowMessage m) {
				type(this, ID_TEXT, "Ada");
				// Closing takes the cancel path, so the typed text is not kept and getValue stays
				// empty.
				postMessage(WM_CLOSE, 0, 0);
			}
		};
		assertNotEquals(1, pb.createModal());
		assertEquals("", pb.getValue());
	}

	@Test
	void aboutBoxShowsItsDescriptionUntilOk() throws Exception {
		String[] shown = new String[1];
		AboutBox ab = new AboutBox(null, "About", "WelroRen 1.1") {
			public void onInitDialog(WindowMessage m) {
				// Calling super first is what puts the description into lblDesc before it is read.
				super.onInitDialog(m);
				shown[0] = lblDesc.getText() + "/" + getText();
				click(this, IDOK);
			}
		};
		// An AboutBox ends with 0 after OK, not the PromptBox's 1.
		assertEquals(0, ab.createModal());
		assertEquals("WelroRen 1.1/About", shown[0]);
	}

	@Test
	void resDialogTakesTypedTextAndAClick() throws Exception {
		// the proxy preferences dialog (113): host field 1052, authorization check box 1054
		String[] got = new String[1];
		Dialog d = new Dialog(null, APP + "WelroRen.res", 113) {
			public void onInitDialog(WindowMessage m) {
				type(this, 1052, "proxy.local");
				// Posted between the typing and the click, so the box is already checked when IDOK
				// is handled.
				Windows.PostMessage(Windows.GetDlgItem(getHandle(), 1054), BM_SETCHECK, BST_CHECKED, 0);
				click(this, IDOK);
			}
			public void onCommand(Window from, int id, int code) {
				if (id == IDOK) {
					// This override replaces the default IDOK handling, so it reads the controls
					// and ends the dialog itself.
					got[0] = fromWindowID(1052).getText() + " " + ((Button)fromWindowID(1054)).isChecked();
					endDialog(IDOK);
				}
			}
		};
		assertEquals(Windows.IDOK, d.createModal());
		assertEquals("proxy.local true", got[0]);
	}

	@Test
	void fromWindowIDWrapsResControlsInTheirClasses() throws Exception {
		ResourceFile app = new ResourceFile(APP + "WelroRen.res");
		assertTrue(app.open());
		StringBuffer seen = new StringBuffer();
		new Dialog(null, app, 113) { // preferences: Edit, Button, Static
			public void onInitDialog(WindowMessage m) {
				Edit host = (Edit)fromWindowID(1052);
				host.setText("h");
				Button auth = (Button)fromWindowID(1054);
				auth.check(true);
				Static label = (Static)fromWindowID(1057);
				// The expected text "htrueName:true" is the host text, the check state, the
				// label's text, and true because a second lookup returns the same wrapper.
				seen.append(host.getText() + auth.isChecked() + label.getText() + (fromWindowID(1052) == host) + " ");
				endDialog(1);
			}
		}.createModal();
		new Dialog(null, app, 123) { // import: Combobox
			public void onInitDialog(WindowMessage m) {
				Combobox users = (Combobox)fromWindowID(1082);
				users.addString("Ada");
				users.addString("Bob");
				// findString from index 0 finds "Bob" at 1, so getCurSel gives 1 and getText gives
				// "Bob".
				users.selectItem(users.findString(0, "Bob"));
				seen.append(users.getCurSel() + users.getText() + " ");
				endDialog(1);
			}
		}.createModal();
		new Dialog(null, app, 120) { // bulletin: RichEdit
			public void onInitDialog(WindowMessage m) {
				RichEdit motd = (RichEdit)fromWindowID(1076);
				motd.setText("News");
				seen.append(motd.getText() + " ");
				endDialog(1);
			}
		}.createModal();
		new Dialog(null, app, 102) { // main window: ListView
			public void onInitDialog(WindowMessage m) {
				ListView channels = (ListView)fromWindowID(1002);
				channels.insertItem("Daily", 0);
				channels.insertItem("Weekly", 1);
				seen.append(channels.itemCount() + " ");
				endDialog(1);
			}
		}.createModal();
		new Dialog(null, new File("target/test-app/Icons.res").getAbsolutePath(), 116) { // Scrollbar, TabControl
			public void onInitDialog(WindowMessage m) {
				// The cast alone checks that control 1001 is wrapped as a Scrollbar.
				Scrollbar bar = (Scrollbar)fromWindowID(1001);
				TabControl tabs = (TabControl)fromWindowID(1002);
				tabs.addItem("Daily");
				seen.append(tabs.getItemCount() + " ");
				endDialog(1);
			}
		}.createModal();
		assertEquals("htrueName:true 1Bob News 2 1 ", seen.toString());
	}

	@Test
	void fromWindowIDGivesTheProgressBar() throws Exception {
		int[] pos = new int[1];
		new Dialog(null, APP + "Conduit.res", 108) { // the conduit's progress dialog
			public void onInitDialog(WindowMessage m) {
				ProgressBar files = (ProgressBar)fromWindowID(1073);
				files.setRange(0, 8);
				files.setPos(3);
				// Reads the position back with a raw PBM_GETPOS message, checking setPos against
				// the control and not the wrapper.
				pos[0] = files.sendMessage(0x408); // PBM_GETPOS
				endDialog(1);
			}
		}.createModal();
		assertEquals(3, pos[0]);
	}
}
