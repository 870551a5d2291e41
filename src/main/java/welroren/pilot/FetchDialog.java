/*
 * Drives a Fetcher inside a modal progress dialog and turns its callbacks into progress updates.
 * The constructor builds the Fetcher with a Performer that wraps this dialog as its Target, then
 * shows the dialog. Fetching starts only in onInitDialog, after the controls exist. The Fetcher
 * reports through performCommand with string commands. Requests raise the totals, fetches raise
 * the counts, and completion or Cancel ends the dialog. fetchCanceled records the outcome for the
 * code that created the dialog.
 */
package welroren.pilot;

import welroren.chew.ChannelManager;
import welroren.chew.DocumentManager;
import welroren.core.CoreUtils;
import welroren.core.Performer;
import welroren.fetch.Fetcher;
import welroren.fetch.InvalidProxyHostException;
import welroren.util.Target;
import welroren.win32.Button;
import welroren.win32.CreateParams;
import welroren.win32.Dialog;
import welroren.win32.Font;
import welroren.win32.ProgressBar;
import welroren.win32.ResourceNotFoundException;
import welroren.win32.Static;
import welroren.win32.Window;
import welroren.win32.WindowException;
import welroren.win32.WindowMessage;
import welroren.win32.Windows;

import java.io.FileNotFoundException;

import palm.conduit.Log;

/**
 * This class downloads the documents and images for the channels to fetch. It
 * is implemented with a dialog with two progress bars (files and images being
 * fetched), a status line showing what was fetched last, and a cancel button.
 */

class FetchDialog extends Dialog implements Target {

	static final int PROGRESS_DIALOG = 108;

	static final int IMAGES_PROGRESS = 1070;

	static final int FILES_LABEL = 1071;

	static final int IMAGES_LABEL = 1072;

	static final int FILES_PROGRESS = 1073;

	static final int FILES_STATUS = 1074;

	static final int IMAGES_STATUS = 1075;

	static final int STATUS = 1007;

	static final int UPDATE_CANCEL = 1062;

	static final int APP_ICON = 117;

	static final int PROGRESS_APP_ICON = 1008;

	ChannelManager channelManager;

	Static status;

	Static fileStatus;

	Static imageStatus;

	Static fileLabel;

	Static imageLabel;

	ProgressBar fileProgress;

	ProgressBar imageProgress;

	Button updateCancel;

	Fetcher fetcher;

	int docsFetched;

	int imagesFetched;

	int docsToFetch;

	int imagesToFetch;

	boolean fetchCanceled;

	public FetchDialog(ChannelManager manager, DocumentManager dManager)
			throws FileNotFoundException {
		super(null, CoreUtils.appDir() + "\\Conduit.res",
				PROGRESS_DIALOG);

		Performer.init();
		try {
			// FETCH_COMPLETED is the command name the fetcher is given for finishing;
			// performCommand matches the same constant to end the dialog.
			fetcher = new Fetcher(dManager, manager.fetchChannels(),
					new Performer(this), LocalSync.FETCH_COMPLETED, false, System.out);
			createModal();
			// destroy runs after createModal returns, which happens after endDialog has been
			// called from fetchCompleted.
			destroy();
		} catch (WindowException e) {
			// A failure to create the window or the fetcher counts as a cancel, so the caller
			// never treats it as a completed fetch.
			fetchCanceled = true;
		} catch (InvalidProxyHostException ipe) {
			fetchCanceled = true;
			Log.err("Failed to update: Invalid Proxy Host");
		}
	}// /constructor

	public static void main(String[] args) {
	}

	public void performCommand(String command, Object data) {
		// Commands that match none of these constants are ignored.
		if (LocalSync.FETCH_COMPLETED.equals(command)) {
			fetchCompleted(false);
		} else if (Fetcher.HTML_REQUESTED_COMMAND.equals(command)) {
			htmlRequested();
		} else if (Fetcher.IMAGE_REQUESTED_COMMAND.equals(command)) {
			imageRequested();
		} else if (Fetcher.HTML_FETCHED_COMMAND.equals(command)) {
			htmlFetched((String) data);
		} else if (Fetcher.IMAGE_FETCHED_COMMAND.equals(command)) {
			imageFetched((String) data);
		}
	}// //performCommand

	public void onCommand(Window w, int id, int notifyCode) {
		if (id == UPDATE_CANCEL) {
			// The fetcher is stopped first, then the dialog closes through the same path as a
			// normal finish, but with IDCANCEL.
			fetcher.cancel();
			fetchCompleted(true);
		}
	}// /onCommand

	public void fetchCompleted(boolean canceled) {
		// fetchCanceled is overwritten on each call, so the last call decides what the caller
		// sees.
		fetchCanceled = canceled;
		endDialog(canceled ? IDCANCEL : IDOK);
	}// /fetchCompleted

	public void htmlFetched(String anURL) {
		docsFetched++;
		setStatus(anURL);
		fileProgress.setPos(docsFetched);
		fileStatus.setText(docsFetched + " of " + docsToFetch);
	}// /htmlFetched

	public void htmlRequested() {
		docsToFetch++;
		// The range grows as requests arrive, so the bar can move back. Example: after 3 requests
		// and 1 fetch it shows "1 of 3" at one third; a fourth request drops it to one quarter.
		fileProgress.setRange(0, docsToFetch);
		fileStatus.setText(docsFetched + " of " + docsToFetch);
	}// /htmlRequested

	public void imageFetched(String anURL) {
		imagesFetched++;
		setStatus(anURL);
		imageProgress.setPos(imagesFetched);
		imageStatus.setText(imagesFetched + " of " + imagesToFetch);
	}// /imageFetched

	public void imageRequested() {
		imagesToFetch++;
		// Same moving total as htmlRequested, applied to the images bar.
		imageProgress.setRange(0, imagesToFetch);
		imageStatus.setText(imagesFetched + " of " + imagesToFetch);
	}// /imageRequested

	void setStatus(String file) {
		status.setText(file);
	}// ///setStatus

	void initControls() {
		fileLabel = (Static) fromWindowID(FILES_LABEL);
		imageLabel = (Static) fromWindowID(IMAGES_LABEL);
		fileProgress = (ProgressBar) fromWindowID(FILES_PROGRESS);
		imageProgress = (ProgressBar) fromWindowID(IMAGES_PROGRESS);
		fileStatus = (Static) fromWindowID(FILES_STATUS);
		imageStatus = (Static) fromWindowID(IMAGES_STATUS);
		status = (Static) fromWindowID(STATUS);
		updateCancel = (Button) fromWindowID(UPDATE_CANCEL);
	}// //initControls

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
	}// /setStaticIcon

	public void onInitDialog(WindowMessage m) {
		Font oldFont = getFont();
		initControls();
		setStaticIcon(PROGRESS_APP_ICON, APP_ICON);
		// The new font keeps the dialog font's face and style but uses size 10; it is applied only
		// to the status line.
		Font font = new Font(oldFont.getName(), 10, oldFont.getStyle());
		status.setFont(font);
		fileStatus.setText("0 of 0");
		imageStatus.setText("0 of 0");
		// The fetch starts here rather than in the constructor because its callbacks write to
		// controls that initControls has just looked up.
		fetcher.start(true);
	}// /onInitDialog
}// /class
